/*
 * Drives JsFunctionStore through its ExecutionHandler calls against a MongoStub server and checks
 * what ends up in the system.js collection of the shop database. Each call answers later, through
 * a result consumer or an error consumer, so the test pumps the SWT event loop until one of them
 * is set. Before each call the shared result reference is cleared, so the wait cannot return the
 * previous answer. The last test checks FunctionNameValidator and StoredJSDetails without a
 * server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.types.Code;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStub;

class StoredFunctionsTest {

	/**
	 * One Display serves every test in the class; it is created before the first test and disposed
	 * after the last.
	 */
	private static Display display;

	@BeforeAll
	static void createDisplay() {
		display = Display.getDefault();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	/** Runs the UI loop until the handler answered through one of the references. */
	private static Object await(AtomicReference<Object> result, AtomicReference<String> error) {
		// The wait is capped at 10 seconds; on timeout the result is still null, so the caller's
		// assertion fails.
		long end = System.currentTimeMillis() + 10000;
		while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Any error message fails the test before the result is read.
		assertNull(error.get());
		return result.get();
	}

	/**
	 * JUnit makes a new test instance per test by default, so each test gets its own store.
	 */
	private final ExecutionHandler store = new JsFunctionStore();

	@Test
	void createsEditsRenamesRemovesAndLists() throws Exception {
		// The null user and password start the stub without the admin login that UsersAndRolesTest
		// gives, and the client connects without credentials.
		try (MongoStub stub = MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			DatabaseConnection connection = new DatabaseConnection(null, client, null);
			AtomicReference<Object> result = new AtomicReference<>();
			AtomicReference<String> error = new AtomicReference<>();

			store.executeWithSupplier(connection, "shop", "add", "function (a, b) { return a + b; }", null, result::set, error::set);
			// Saving under a new name answers true.
			assertEquals(true, await(result, error));
			// Without this reset, the next await would return the true still held from the first
			// save.
			result.set(null);
			store.executeWithSupplier(connection, "shop", "twice", "function (x) {\n  return 2 * x;\n}", null, result::set, error::set);
			await(result, error);
			// The source is stored as BSON Code in the value field of the document whose _id is
			// the function name.
			assertEquals(new Code("function (a, b) { return a + b; }"),
					client.getDB("shop").getCollection("system.js").findOne(new BasicDBObject("_id", "add")).get("value"));

			// Saving under a name that exists asks first; "no" keeps the stored function.
			result.set(null);
			// The supplier answers the overwrite question; false leaves the stored function as it
			// was, and the call answers false.
			store.executeWithSupplier(connection, "shop", "add", "function () { return 0; }", () -> false, result::set, error::set);
			assertEquals(false, await(result, error));
			result.set(null);
			store.executeNamed(connection, "shop", "add", result::set, error::set);
			assertEquals("function (a, b) { return a + b; }", await(result, error));

			result.set(null);
			// Renames add to sum; the list below shows sum and twice, and no add.
			store.executeWithSupplierAsync(connection, "shop", "add", "sum", null, result::set, error::set);
			assertEquals(true, await(result, error));

			AtomicReference<Object> names = new AtomicReference<>();
			// Only the list passed to the callback is kept; its second argument is ignored.
			store.executeWithCallback(connection, "shop", (list, date) -> names.set(list), error::set);
			assertEquals(Arrays.asList("sum", "twice"), await(names, error));

			result.set(null);
			// The answer is a map with one entry per requested name, so 2 here.
			store.executeForEach(connection, "shop", Arrays.asList("sum", "twice"), result::set, error::set);
			assertEquals(2, ((Map<?, ?>) await(result, error)).size());

			result.set(null);
			// The Runnable sets the result so that await can return once both functions are
			// removed; count 0 confirms the removal.
			store.executeThen(connection, "shop", Arrays.asList("sum", "twice"), () -> result.set("done"), error::set);
			await(result, error);
			assertEquals(0, client.getDB("shop").getCollection("system.js").count());
		}
	}

	@Test
	void refusesToSaveASourceWithASyntaxError() throws Exception {
		try (MongoStub stub = MongoStub.start(0, null, null);
				MongoClient client = new MongoClient("127.0.0.1", stub.getPort())) {
			DatabaseConnection connection = new DatabaseConnection(null, client, null);
			AtomicReference<Object> result = new AtomicReference<>();
			AtomicReference<String> error = new AtomicReference<>();
			// The unclosed bracket sits on the second line of the source.
			store.executeWithSupplier(connection, "shop", "broken", "function (x) {\n  return [x;\n}", null, result::set, error::set);
			// A loop of its own is needed because await fails on any error, and here the error is
			// the expected answer.
			long end = System.currentTimeMillis() + 10000;
			while (error.get() == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			assertNotNull(error.get());
			assertTrue(error.get().startsWith("Invalid javascript code"), error.get());
			// The message names the source line of the syntax error, which is 2 for this source.
			assertTrue(error.get().contains("line(s): 2"), error.get());
			DBObject stored = client.getDB("shop").getCollection("system.js").findOne(new BasicDBObject("_id", "broken"));
			// A rejected source is not written to system.js.
			assertNull(stored);
		}
	}

	@Test
	void acceptsOnlyJavaScriptNamesAsFunctionNames() {
		FunctionNameValidator validator = new FunctionNameValidator();
		// isValid returns null for an accepted name and a message otherwise.
		assertNull(validator.isValid("sum_2"));
		// The rejected cases are empty, a leading digit, a hyphen and a reserved word.
		for (String name : List.of("", "2sum", "my-func", "return")) {
			assertNotNull(validator.isValid(name), name);
		}
		StoredJSDetails details = new StoredJSDetails("function (a, b) { return a + b; }");
		assertTrue(details.isValid());
		// The parameter names are read from the function header in order.
		assertEquals(List.of("a", "b"), details.getArguments());
		// A body without a function wrapper is not valid.
		assertFalse(new StoredJSDetails("return 1").isValid());
	}
}
