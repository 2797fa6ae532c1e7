/*
 * Checks the shell editor's content assist and its syntax error messages. The first test seeds
 * shop.orders with a nested field, builds a ShellStyle through ServiceManager with the current
 * database fixed to shop, and asks for completions at the end of each typed text. The second test
 * parses text with ShellParser and walks the tree with a ParseListener that collects messages into
 * a list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

class ShellCompletionTest {

	private static Display display;

	@BeforeAll
	static void createDisplay() {
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	/**
	 * Display strings are trimmed before comparing, so padding in a proposal doesn't matter.
	 */
	private static List<String> names(ICompletionProposal[] proposals) {
		return Arrays.stream(proposals).map(p -> p.getDisplayString().trim()).collect(Collectors.toList());
	}

	@Test
	void proposesCollectionsMethodsAndFieldKeys() throws Exception {
		try (MongoStub stub = MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			client.getDB("shop").getCollection("orders").insert(new BasicDBObject("item", "pen").append("price", new BasicDBObject("net", 2)));
			ShellStyle style = new ServiceManager().createStyle(new ShellSettings(new DatabaseConnection(null, client, null), () -> "shop"));

			// Offset 3 is the end of "db.", where collection names and database methods are both
			// offered.
			List<String> db = names(style.getCompletion().apply("db.", 3));
			assertTrue(db.contains("orders") && db.stream().anyMatch(n -> n.startsWith("getCollectionNames(")), db.toString());
			ICompletionProposal[] methods = style.getCompletion().apply("db.orders.", 10);
			assertTrue(names(methods).stream().anyMatch(n -> n.startsWith("find(")), names(methods).toString());
			// The help a method shows: its sections as text, then its link.
			String help = EditorPanel.helpText(Arrays.stream(methods).filter(p -> p.getDisplayString().trim().startsWith("aggregate("))
					.findFirst().get().getAdditionalProposalInfo());
			// The help must not start with "{", so raw JSON isn't shown; it must end with the
			// method's link.
			assertTrue(!help.startsWith("{") && help.endsWith("db.collection.aggregate/"), help);

			String text = "db.orders.find({pr";
			List<String> keys = names(style.getCompletion().apply(text, text.length()));
			// The nested field is offered both as its top key and as the dotted path "price.net".
			assertEquals(List.of("price", "price.net"), keys.stream().filter(k -> k.startsWith("price")).collect(Collectors.toList()));
		}
	}

	@Test
	void reportsASyntaxErrorWithItsPlace() {
		// The object literal is never closed. The stray ")" sits at zero-based index 20 of the
		// first line, which the message reports as column 21.
		ParseResult result = new ShellParser("db.orders.find({a: 1)\nprint(2)").parse();
		List<String> errors = new ArrayList<>();
		// The listener has no connection here and only collects messages into the list.
		ParseTreeWalker.DEFAULT.walk(new ParseListener(null, errors), result.getTree());
		assertTrue(result.getNumberOfSyntaxErrors() > 0);
		// One slip, one message: the parser's recoveries on its line aren't reported apart.
		assertEquals(List.of("Line 1, column 21: unexpected ')'"), errors);
	}
}
