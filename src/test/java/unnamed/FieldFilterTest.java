/*
 * Builds small document trees with BsonConverter.toTree and checks FieldFilter. An absolute path
 * excludes that field and everything under it, at that path only, while a plain name excludes
 * every field with that name at any depth. The last test runs DocumentComparator with an ignore
 * filter, then SideMarker, and checks the side each node gets.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;

import org.junit.jupiter.api.Test;

/** Which fields a comparison's field lists name. */
class FieldFilterTest {

	private static Document2 tree() {
		// c appears both at the top level and inside a, so the two path types can be told apart.
		return BsonConverter.toTree(new BasicDBObject("_id", 1).append("a", new BasicDBObject("b", 1).append("c", 2))
				.append("c", 3), "1");
	}

	@Test
	void absolutePathsAlsoExcludeWhatIsBelow() {
		FieldFilter filter = new FieldFilter();
		filter.add(new ComparisonField("a", FieldPathType.ABSOLUTE_PATH));
		Document2 doc = tree();
		EmbeddedDocument a = (EmbeddedDocument) doc.getChild("a");
		assertTrue(filter.excludes(a));
		assertTrue(filter.excludes(a.getChild("b")));
		assertFalse(filter.excludes(doc.getChild("c")));
		// contains looks only at the listed entries, so a.b is not contained even though excludes
		// covers it.
		assertFalse(filter.contains("a.b"));
	}

	@Test
	void plainNamesMatchAtAnyLevel() {
		FieldFilter filter = new FieldFilter();
		filter.add(new ComparisonField("c", FieldPathType.N_A));
		Document2 doc = tree();
		assertTrue(filter.excludes(doc.getChild("c")));
		assertTrue(filter.excludes(((EmbeddedDocument) doc.getChild("a")).getChild("c")));
		assertFalse(filter.excludes(((EmbeddedDocument) doc.getChild("a")).getChild("b")));
	}

	@Test
	void comparatorSkipsIgnoredFieldsAndMarksTheRest() {
		Document2 s = BsonConverter.toTree(new BasicDBObject("_id", 1).append("x", 1).append("y", 1).append("s", 1), "1");
		Document2 t = BsonConverter.toTree(new BasicDBObject("_id", 1).append("x", 2).append("y", 2), "1");
		FieldFilter ignored = new FieldFilter();
		ignored.add(new ComparisonField("y", FieldPathType.ABSOLUTE_PATH));
		// x differs and s exists only in the source, so the compare reports a difference, while
		// the ignored y keeps no side.
		assertTrue(DocumentComparator.compareDocuments(s, t, ignored));
		assertTrue(s.getChild("x").getSide() == DiffSide.DIFFERING_SOURCE_SIDE);
		assertTrue(s.getChild("y").getSide() == null);
		assertTrue(s.getChild("s").getSide() == DiffSide.SOURCE_ONLY_SOURCE_SIDE);
		// After SideMarker runs, the target's s node is marked.
		new SideMarker(s, t).markSides();
		assertTrue(t.getChild("s").isMarked());
	}
}
