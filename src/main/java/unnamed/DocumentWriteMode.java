package unnamed;

/** What DocumentWriter writes of a node. */
public enum DocumentWriteMode {
	/** The node's value alone, without its field name. */
	FIELD_VALUE_ONLY
}
