/*
 * A single call, setBusy, turns the indicator on with true and off with false.
 */
package unnamed;

/**
 * A control that shows a client's activity indicator.
 */
public interface BusyDrawable {

	void setBusy(boolean busy);
}
