/*
 * Holds one aggregate call's pieces as given, without copying them; toString rebuilds a readable
 * call, such as db.orders.aggregate([1: $match {...}], {}), from the parts' own toString.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One aggregate call read from a script: the collection name ({@code first}), its stages as a list
 * of PipelineStage ({@code second}) and the options document.
 */
public class ParsedAggregation {

	final String first;
	final List<PipelineStage> second;
	final Map options;

	ParsedAggregation(String collection, List<PipelineStage> stages, Map options) {
		this.first = collection;
		this.second = stages;
		this.options = options;
	}

	@Override
	public String toString() {
		return "db." + first + ".aggregate(" + second + ", " + options + ")";
	}
}
