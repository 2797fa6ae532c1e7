/*
 * Runs AggregationScriptParser over shell aggregation scripts and checks what it collects: the
 * collection name, the pipeline stages in stage-number order with excluded stages merged back in
 * as disabled, each stage's body text, and the options object. An unclosed stage must instead give
 * exactly one syntax error and no aggregation.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AggregationScriptParserTest {

	/** A query as AggregationComposite.buildScript writes it, with stage 2 excluded. */
	private static final String SCRIPT = "// Stages that have been excluded from the aggregation pipeline query\n"
			+ "__3t_MongoChef_disabled_aggregation_stages = [\n\n\t{\n\t\t// Stage 2 - excluded\n\t\tstage: 2,  source: {\n"
			+ "\t\t\t$limit: 5\n\t\t}\n\t},\n]\n\n"
			+ "db[\"my-orders\"].aggregate(\n\n\t// Pipeline\n\t[\n"
			+ "\t\t// Stage 1\n\t\t{\n\t\t\t$match: {\n\t\t\t    // enter query here\n\t\t\t    amount: { $gt: 10 }\n\t\t\t}\n\t\t},\n"
			+ "\t\t// Stage 3\n\t\t{\n\t\t\t$group: { _id: \"$cust\", total: { $sum: \"$amount\" } }\n\t\t},\n\n\t],\n\n"
			+ "\t// Options\n\t{\n\t\tcursor: {\n\t\t\tbatchSize: 50\n\t\t},\n\n\t\tallowDiskUse: true\n\t}\n\n"
			+ "\t// Created with the GUI for MongoDB\n\n);\n";

	@Test
	void readsStagesExcludedStagesAndOptions() {
		List<AggregationParseException> errors = new ArrayList<>();
		List<ParsedAggregation> aggregations = new ArrayList<>();
		// Results go into the two lists passed in rather than being returned, and syntax errors
		// stay on the parser.
		ScriptParser parser = new AggregationScriptParser(null, SCRIPT, false, errors, aggregations);
		parser.parse();

		assertTrue(parser.getSyntaxErrors().isEmpty(), parser.getSyntaxErrors().toString());
		assertTrue(errors.isEmpty());
		ParsedAggregation aggregation = aggregations.get(0);
		assertEquals("my-orders", aggregation.first);
		List<PipelineStage> stages = aggregation.second;
		assertEquals(3, stages.size());
		assertEquals("$match", stages.get(0).operator);
		// The body starts at the operator's opening brace and loses the three tabs of script
		// indentation, but keeps the inner comment and its extra spaces.
		assertEquals("{\n    // enter query here\n    amount: { $gt: 10 }\n}", stages.get(0).specification);
		assertEquals("$limit", stages.get(1).operator);
		assertFalse(stages.get(1).enabled);
		// The excluded stage takes number 2 from its stage field and sits between stages 1 and 3.
		assertEquals(2, stages.get(1).number);
		assertEquals("$group", stages.get(2).operator);
		assertTrue(((Map) aggregation.options.get("cursor")).containsKey("batchSize"));
		assertEquals(Boolean.TRUE, aggregation.options.get("allowDiskUse"));
	}

	@Test
	void reportsAnUnclosedStage() {
		List<ParsedAggregation> aggregations = new ArrayList<>();
		// The $match stage's brace is never closed before the array ends, so the parser reports
		// one error and adds nothing.
		ScriptParser parser = new AggregationScriptParser(null, "db.orders.aggregate([\n { $match: { a: 1 }\n]);", false, new ArrayList<>(), aggregations);
		parser.parse();

		assertEquals(1, parser.getSyntaxErrors().size());
		assertTrue(aggregations.isEmpty());
	}
}
