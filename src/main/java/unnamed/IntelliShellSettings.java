package unnamed;

/** The shell tab's options, kept with the app properties. */
public class IntelliShellSettings {

	private boolean retainResultTabs;

	private boolean showRawOutput;

	/** A null value (a missing entry) sets the default. */
	public void setRetainResultTabs(Boolean value, boolean defaultValue) {
		retainResultTabs = value == null ? defaultValue : value;
	}

	public boolean getRetainResultTabs() {
		return retainResultTabs;
	}

	public void setShowRawOutput(Boolean value, boolean defaultValue) {
		showRawOutput = value == null ? defaultValue : value;
	}

	public boolean getShowRawOutput() {
		return showRawOutput;
	}

	/** The shell tab's names for the same two options. */
	public boolean isRetainPreviousResultTabs() {
		return retainResultTabs;
	}

	public void setRetainPreviousResultTabs(boolean value) {
		retainResultTabs = value;
	}

	public boolean isShowRawShellOutput() {
		return showRawOutput;
	}

	public void setShowRawShellOutput(boolean value) {
		showRawOutput = value;
	}
}
