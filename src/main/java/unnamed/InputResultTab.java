package unnamed;

/**
 * A map-reduce job tab whose input and output can be sampled from the toolbar (Show Input, Show
 * Output); the labels are the buttons' tooltips.
 */
public interface InputResultTab {

	void showSampleInput();

	void showSampleOutput();

	default String getSampleInputLabel() {
		return "Show input";
	}

	String getSampleOutputLabel();

	/** Show Input on the toolbar: the sample input of this tab. */
	default void showInputCollection() {
		showSampleInput();
	}
}
