/*
 * Keeps one GridData that the chained setters change in place, each returning the builder.
 * create() copies it into a new GridData, so the builder can make several independent layout
 * datas, one per control. Every static entry point starts from one of three alignments: fill/fill,
 * beginning/center or center/center. Every other factory name simply returns one of these.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder for {@link GridData}. The static entry points start either from SWT's defaults
 * (beginning, centered, no grab) or from fill defaults (fill both ways, no grab).
 */
public class GridDataBuilder {

	private final GridData data = new GridData();

	/**
	 * Only the alignment is set here. Grab, span, indents, hints and minimums keep GridData's own
	 * defaults.
	 */
	protected GridDataBuilder(int horizontalAlignment, int verticalAlignment) {
		data.horizontalAlignment = horizontalAlignment;
		data.verticalAlignment = verticalAlignment;
	}

	public static GridDataBuilder fillDefaults() {
		return new GridDataBuilder(SWT.FILL, SWT.FILL);
	}

	public static GridDataBuilder swtDefaults() {
		return new GridDataBuilder(SWT.BEGINNING, SWT.CENTER);
	}

	public static GridDataBuilder fill() {
		return fillDefaults();
	}

	public static GridDataBuilder forFill() {
		return fillDefaults();
	}

	public static GridDataBuilder newBuilderFill() {
		return fillDefaults();
	}

	public static GridDataBuilder newCenteredBuilder() {
		return new GridDataBuilder(SWT.CENTER, SWT.CENTER);
	}

	public static GridDataBuilder defaults() {
		return swtDefaults();
	}

	public static GridDataBuilder newBuilder() {
		return swtDefaults();
	}

	public static GridDataBuilder newData() {
		return swtDefaults();
	}

	public static GridDataBuilder data() {
		return swtDefaults();
	}

	public static GridDataBuilder align() {
		return swtDefaults();
	}

	public static GridDataBuilder forLabel() {
		return swtDefaults();
	}

	public static GridDataBuilder begin() {
		return swtDefaults();
	}

	public static GridDataBuilder builder() {
		return swtDefaults();
	}

	public static GridDataBuilder defaultBuilder() {
		return swtDefaults();
	}

	public GridDataBuilder align(int horizontal, int vertical) {
		data.horizontalAlignment = horizontal;
		data.verticalAlignment = vertical;
		return this;
	}

	public GridDataBuilder alignment(int horizontal, int vertical) {
		return align(horizontal, vertical);
	}

	public GridDataBuilder grab(boolean horizontal, boolean vertical) {
		data.grabExcessHorizontalSpace = horizontal;
		data.grabExcessVerticalSpace = vertical;
		return this;
	}

	/** Fills and grabs in each direction that is true. */
	public GridDataBuilder fill(boolean horizontal, boolean vertical) {
		// Directions passed as false are left as they were. For example, swtDefaults().fill(true,
		// false) gives FILL horizontally with horizontal grab, and keeps CENTER vertically without
		// grab.
		if (horizontal) {
			data.horizontalAlignment = SWT.FILL;
			data.grabExcessHorizontalSpace = true;
		}
		if (vertical) {
			data.verticalAlignment = SWT.FILL;
			data.grabExcessVerticalSpace = true;
		}
		return this;
	}

	public GridDataBuilder span(int horizontal, int vertical) {
		data.horizontalSpan = horizontal;
		data.verticalSpan = vertical;
		return this;
	}

	public GridDataBuilder indent(int horizontal, int vertical) {
		data.horizontalIndent = horizontal;
		data.verticalIndent = vertical;
		return this;
	}

	public GridDataBuilder offset(int horizontal, int vertical) {
		return indent(horizontal, vertical);
	}

	public GridDataBuilder hint(int width, int height) {
		data.widthHint = width;
		data.heightHint = height;
		return this;
	}

	public GridDataBuilder size(int width, int height) {
		return hint(width, height);
	}

	public GridDataBuilder sizeHint(int width, int height) {
		return hint(width, height);
	}

	/**
	 * Despite its name, this sets both the width and the height hint, like hint().
	 */
	public GridDataBuilder widthHint(int width, int height) {
		return hint(width, height);
	}

	public GridDataBuilder minSize(int width, int height) {
		data.minimumWidth = width;
		data.minimumHeight = height;
		return this;
	}

	public GridDataBuilder minimumSize(int width, int height) {
		return minSize(width, height);
	}

	public GridDataBuilder exclude(boolean exclude) {
		data.exclude = exclude;
		return this;
	}

	public GridData create() {
		// The six-argument constructor carries alignment, grab and span, and the remaining fields
		// are copied one by one. Later changes to the builder therefore never reach a GridData
		// already created.
		GridData copy = new GridData(data.horizontalAlignment, data.verticalAlignment,
				data.grabExcessHorizontalSpace, data.grabExcessVerticalSpace, data.horizontalSpan,
				data.verticalSpan);
		copy.horizontalIndent = data.horizontalIndent;
		copy.verticalIndent = data.verticalIndent;
		copy.widthHint = data.widthHint;
		copy.heightHint = data.heightHint;
		copy.minimumWidth = data.minimumWidth;
		copy.minimumHeight = data.minimumHeight;
		copy.exclude = data.exclude;
		return copy;
	}
}
