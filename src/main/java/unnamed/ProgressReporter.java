package unnamed;

/**
 * Progress sink. Implementers supply getTaskName, report, setStatus and done; every default method
 * funnels into report or setStatus.
 */
public interface ProgressReporter {

	String getTaskName();

	void report(String message, boolean success, Throwable ex);

	void setStatus(String message);

	void done();

	default void reportError(String message, Throwable ex) {
		report(message, false, ex);
	}

	default void reportMessage(String message, boolean success) {
		report(message, success, null);
	}

	/**
	 * Records success before the status, unlike reportFinalStatus, which sets the status first and
	 * ends with done.
	 */
	default void reportSuccessStatus(String message) {
		reportSuccess();
		setStatus(message);
	}

	default void reportFinalStatus(String message) {
		setStatus(message);
		reportSuccess();
		done();
	}

	/*
	 * Convenience methods
	 */

	default ProgressReporter reportResult(boolean success, Throwable ex) {
		// The task name becomes the message; returning this lets calls chain.
		report(getTaskName(), success, ex);
		return this;
	}

	default ProgressReporter reportFlag(boolean success) {
		return reportResult(success, null);
	}

	default ProgressReporter reportNoError() {
		return reportResult(false, null);
	}

	default ProgressReporter reportFailure(Throwable ex) {
		return reportResult(false, ex);
	}

	default ProgressReporter reportSuccess() {
		return reportResult(true, null);
	}

}
