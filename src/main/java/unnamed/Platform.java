/*
 * Answers which operating system the program runs on by passing on the flags that Commons Lang's
 * SystemUtils sets when it loads.
 */
package unnamed;

import org.apache.commons.lang3.SystemUtils;

/** The operating system the program runs on. */
public class Platform {

	public static boolean isWindows() {
		return SystemUtils.IS_OS_WINDOWS;
	}

	public static boolean isMac() {
		return SystemUtils.IS_OS_MAC;
	}

	public static boolean isLinux() {
		return SystemUtils.IS_OS_LINUX;
	}
}
