/*
 * Immutable region, given as an offset and a length and tagged with a BsonType; all three values
 * are fixed at construction.
 */
package unnamed;

public class TypedSpan {
	private final BsonType type;

	private final int offset;

	private final int length;

	public TypedSpan(final BsonType aType, final int aOffset, final int aLength) {
		type = aType;
		offset = aOffset;
		length = aLength;
	}

	public BsonType getType() {
		return type;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
