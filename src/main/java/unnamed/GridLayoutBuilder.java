/*
 * Keeps one GridLayout that chained setters change in place, and create() copies it into a new
 * GridLayout, so one builder can lay out several composites. The static entry points differ only
 * in margins: SWT's own, zero, or 10 pixels. Every other factory name returns one of these.
 */
package unnamed;

import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent builder for {@link GridLayout}. SWT defaults keep the standard margins and spacing; the
 * fill and compact entry points start with no margins.
 */
public class GridLayoutBuilder {

	private final GridLayout layout = new GridLayout();

	/**
	 * A new GridLayout starts with SWT's defaults: one column, and 5-pixel margins and spacing.
	 */
	protected GridLayoutBuilder() {
	}

	public static GridLayoutBuilder swtDefaults() {
		return new GridLayoutBuilder();
	}

	public static GridLayoutBuilder fillDefaults() {
		// Zeroes only marginWidth and marginHeight. The spacing between cells stays at SWT's
		// default.
		return new GridLayoutBuilder().margins(0, 0);
	}

	public static GridLayoutBuilder defaults() {
		return swtDefaults();
	}

	public static GridLayoutBuilder newLayout() {
		return swtDefaults();
	}

	public static GridLayoutBuilder newBuilder() {
		return swtDefaults();
	}

	public static GridLayoutBuilder builder() {
		return swtDefaults();
	}

	public static GridLayoutBuilder begin() {
		return swtDefaults();
	}

	public static GridLayoutBuilder compact() {
		return fillDefaults();
	}

	public static GridLayoutBuilder newCompactLayout() {
		return fillDefaults();
	}

	public static GridLayoutBuilder newLayoutCompact() {
		return fillDefaults();
	}

	/** The layout of a dialog's area: wider margins than SWT's. */
	public static GridLayoutBuilder areaLayout() {
		return new GridLayoutBuilder().margins(10, 10);
	}

	public static GridLayoutBuilder dialogLayout() {
		return areaLayout();
	}

	public GridLayoutBuilder numColumns(int columns) {
		layout.numColumns = columns;
		return this;
	}

	public GridLayoutBuilder columns(int columns) {
		return numColumns(columns);
	}

	public GridLayoutBuilder equalWidth(boolean equal) {
		layout.makeColumnsEqualWidth = equal;
		return this;
	}

	public GridLayoutBuilder sameWidth(boolean equal) {
		return equalWidth(equal);
	}

	public GridLayoutBuilder margins(int width, int height) {
		layout.marginWidth = width;
		layout.marginHeight = height;
		return this;
	}

	public GridLayoutBuilder marginSize(int width, int height) {
		return margins(width, height);
	}

	/** Sets the extra margins on each side: left, right, top, bottom. */
	public GridLayoutBuilder margins(int left, int right, int top, int bottom) {
		return extendedMargins(left, right, top, bottom);
	}

	public GridLayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
		layout.marginLeft = left;
		layout.marginRight = right;
		layout.marginTop = top;
		layout.marginBottom = bottom;
		return this;
	}

	public GridLayoutBuilder padding(int left, int right, int top, int bottom) {
		return extendedMargins(left, right, top, bottom);
	}

	public GridLayoutBuilder spacing(int horizontal, int vertical) {
		layout.horizontalSpacing = horizontal;
		layout.verticalSpacing = vertical;
		return this;
	}

	public GridLayout create() {
		// The constructor carries the column count and equal width, and every margin and spacing
		// field is copied after it.
		GridLayout copy = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
		copy.marginWidth = layout.marginWidth;
		copy.marginHeight = layout.marginHeight;
		copy.marginLeft = layout.marginLeft;
		copy.marginRight = layout.marginRight;
		copy.marginTop = layout.marginTop;
		copy.marginBottom = layout.marginBottom;
		copy.horizontalSpacing = layout.horizontalSpacing;
		copy.verticalSpacing = layout.verticalSpacing;
		return copy;
	}
}
