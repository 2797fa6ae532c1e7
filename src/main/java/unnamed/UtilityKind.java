package unnamed;

/**
 * Seven constants naming kinds of utility, with no behaviour attached.
 */
public enum UtilityKind {
	GENERAL,
	LEGACY_UUID,
	GRID_FS,
	UPDATES,
	MEGA_SHELL,
	MONGODUMP,
	MONGORESTORE;
}
