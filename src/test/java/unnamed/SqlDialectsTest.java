/*
 * Every check builds a new dialect with SqlDialects.create, so no registered table or other
 * dialect state carries from one test to the next. The table test must call registerTable on each
 * dialect before asking it for statements by table name.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** SQL text per dialect: literals, quoting, table statements. */
class SqlDialectsTest {

	/**
	 * Wraps one typed value in a SqlValue and formats it with a dialect made just for this call,
	 * so no table is registered on it.
	 */
	static String literal(DatabaseVersion version, ColumnType type, Object value) {
		return SqlDialects.create(version).formatValue(new SqlValue(type, value));
	}

	@Test
	void stringsAreQuotedAsEachProductReadsThem() {
		// In Java source the input is a'b\c plus a newline. MySQL doubles the quote, doubles the
		// backslash and writes the newline as backslash-n.
		assertEquals("'a''b\\\\c\\n'", literal(DatabaseVersion.MYSQL, ColumnType.TEXT, "a'b\\c\n"));
		// PostgreSQL doubles only the quote and keeps the backslash and the newline as raw
		// characters.
		assertEquals("'a''b\\c\n'", literal(DatabaseVersion.POSTGRE, ColumnType.TEXT, "a'b\\c\n"));
		assertEquals("'O''Brien'", literal(DatabaseVersion.ORACLE, ColumnType.TEXT, "O'Brien"));
		// MSSQL string literals begin with N; the message argument shows the actual text if the
		// check fails.
		assertTrue(literal(DatabaseVersion.MSSQL, ColumnType.TEXT, "x").startsWith("N'"), literal(DatabaseVersion.MSSQL, ColumnType.TEXT, "x"));
		// A null value gives the NULL keyword, even for a text column.
		assertEquals("NULL", literal(DatabaseVersion.MYSQL_5_7, ColumnType.TEXT, null));
	}

	@Test
	void booleansDatesAndBytesPerDialect() {
		assertEquals("TRUE", literal(DatabaseVersion.MYSQL, ColumnType.BOOL, true));
		assertEquals("1", literal(DatabaseVersion.ORACLE, ColumnType.BOOL, true));
		assertEquals("false", literal(DatabaseVersion.POSTGRE, ColumnType.BOOL, false));
		// Date(0) is the epoch, and the expected text shows it at offset zero; MySQL keeps six
		// fraction digits.
		assertEquals("'1970-01-01 00:00:00.000000'", literal(DatabaseVersion.MYSQL, ColumnType.TIMESTAMP, new Date(0)));
		// Oracle 12c wraps the text in TO_TIMESTAMP with a format mask and keeps three fraction
		// digits.
		assertEquals("TO_TIMESTAMP('1970-01-01 00:00:00.000', 'YYYY-MM-DD HH24:MI:SS.FF3')",
				literal(DatabaseVersion.ORACLE_12C, ColumnType.TIMESTAMP, new Date(0)));
		// Bytes 10 and -1 come out as hex 0A and FF, because -1 is read as unsigned 255.
		assertEquals("x'0AFF'", literal(DatabaseVersion.MYSQL, ColumnType.BYTES, new byte[] { 10, -1 }));
		// The Java text \\\\x is \\x in SQL: a doubled backslash inside an E'' escape string,
		// followed by the same hex digits.
		assertEquals("E'\\\\x0AFF'", literal(DatabaseVersion.POSTGRE_9_2, ColumnType.BYTES, new byte[] { 10, -1 }));
		// The id has 12 bytes, which is 24 hex digits, yet 32 are expected, so the id must be
		// zero-filled at the front, with the 1 landing in the last place.
		byte[] id = new byte[12];
		id[11] = 1;
		assertEquals("'00000000-0000-0000-0000-000000000001'", literal(DatabaseVersion.POSTGRE, ColumnType.OBJECTID, id));
	}

	@Test
	void tableStatementsAndANewerVersionsTypes() {
		TableSchema table = new TableSchema("t");
		table.addColumn("_id", ColumnType.OBJECTID).setNullable(false);
		table.addColumn("doc", ColumnType.JSON);
		table.setPrimaryKey("_id");
		SqlDialect older = SqlDialects.create(DatabaseVersion.POSTGRE);
		SqlDialect newer = SqlDialects.create(DatabaseVersion.POSTGRE_9_2);
		older.registerTable(table);
		newer.registerTable(table);
		// The same schema gives TEXT for the JSON column on plain POSTGRE and JSON on POSTGRE_9_2.
		assertTrue(older.createTable("t").toSqlString().contains("\"doc\" TEXT"), older.createTable("t").toSqlString());
		assertTrue(newer.createTable("t").toSqlString().contains("\"doc\" JSON"), newer.createTable("t").toSqlString());
		// Even with true as the second argument, the expected text has no IF EXISTS clause.
		assertEquals("DROP TABLE \"t\";\n", newer.dropTable("t", true).toSqlString());
		// A second schema with an already registered name is rejected.
		assertThrows(IllegalArgumentException.class, () -> newer.registerTable(new TableSchema("t")));
		InsertQuery insert = newer.insert("t", Arrays.asList("doc", "_id"));
		// One value for a two-column insert is rejected.
		assertThrows(IllegalArgumentException.class, () -> insert.instantiate(Arrays.asList(new SqlValue(ColumnType.JSON, "{}"))));
		// A null for the non-null key takes its type's default value.
		String sql = insert.instantiate(Arrays.asList(new SqlValue(ColumnType.JSON, "{}"), new SqlValue(ColumnType.OBJECTID))).toSqlString();
		// Values follow the insert's column order (doc, then _id), and the null OBJECTID becomes
		// the all-zero UUID text.
		assertTrue(sql.endsWith("('{}', '00000000-0000-0000-0000-000000000000');\n"), sql);
	}

	@Test
	void longNamesAreCutWithTheirEscapedQuotesWhole() {
		String a62 = "a".repeat(62);
		// 62 a's plus the doubled closing quote would make 64 characters. Each dialect drops the
		// whole pair, and the b after it, rather than keep half of the escape.
		assertEquals("[" + a62 + "]", SqlDialects.create(DatabaseVersion.MSSQL).quoteIdentifier(a62 + "]b"));
		assertEquals("`" + a62 + "`", SqlDialects.create(DatabaseVersion.MYSQL).quoteIdentifier(a62 + "`b"));
		assertEquals("\"" + a62 + "\"", SqlDialects.create(DatabaseVersion.POSTGRE).quoteIdentifier(a62 + "\"b"));
	}
}
