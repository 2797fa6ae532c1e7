/*
 * Wraps a started tool process. waitFor reads the process's standard output line by line on the
 * calling thread until it ends, then runs the registered cleanups once.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * A running tool process. Its output lines go to a handler; cleanups (such as closing SSH tunnels)
 * run once the process has ended.
 */
public class ExecutionResult {
	private final Process process;
	/**
	 * Runs in the order added, and is emptied after running so a later waitFor won't repeat them.
	 */
	private final List<Runnable> cleanups = new ArrayList<>();

	public ExecutionResult(Process process) {
		this.process = process;
	}

	public void addCleanup(Runnable cleanup) {
		cleanups.add(cleanup);
	}

	/**
	 * Passes each output line to the handler until the process ends, then runs the cleanups and
	 * returns the exit code.
	 */
	public int waitFor(Consumer<String> lineHandler) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			// readLine returns null only once the output stream closes, so this loop blocks for
			// the process's whole run.
			while ((line = r.readLine()) != null) {
				lineHandler.accept(line);
			}
			return process.waitFor();
		} catch (IOException e) {
			Logger.warn(e);
			// A read failure returns -1 without waiting for the process to exit.
			return -1;
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller and stops the process, since nothing will
			// wait for it any longer.
			Thread.currentThread().interrupt();
			process.destroy();
			return -1;
		} finally {
			// The cleanups run even after an error. If one throws, the rest are skipped and the
			// list is not cleared.
			cleanups.forEach(Runnable::run);
			cleanups.clear();
		}
	}
}
