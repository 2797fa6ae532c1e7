/*
 * License choices offered by the model page; Trial and NonCommercial are installed at finish,
 * Existing relies on an imported key.
 */
package unnamed;

public enum LicenseModel {
	Trial,
	NonCommercial,
	Existing
}
