package unnamed;

import com.mongodb.BasicDBObject;

import org.bson.json.JsonWriterSettings;

/**
 * Writes document nodes and driver values as JSON text in one style; the subclasses give the
 * style as writer settings.
 */
abstract class JsonFragmentWriter implements FragmentFactory {

    private static final String VALUE_KEY = "v";
    private static final String INDENT = "  ";

    private final JsonWriterSettings settings;

    protected JsonFragmentWriter(JsonWriterSettings.Builder style, boolean indent) {
        this.settings = style.indent(indent).indentCharacters(INDENT).newLineCharacters("\n").build();
    }

    @Override
    public QueryFragment createFragment(Object value) {
        return createFragmentWith(value, JsonWriterMode.NONE);
    }

    /**
     * A node is written as its value (objects and arrays rebuilt as driver objects), any other
     * object as a driver value.
     */
    @Override
    public QueryFragment createFragmentWith(Object value, JsonWriterMode mode) {
        String name = null;
        Object plain = value;
        if( value instanceof ComparisonNode ) {
            ComparisonNode node = (ComparisonNode) value;
            plain = new BsonConverter().extractValue(node);
            if( mode == JsonWriterMode.FIELD_WITH_FULL_PATHNAME ) {
                name = node.getPath().toString();
            }
            else if( mode == JsonWriterMode.NONE && !(node instanceof Document2) ) {
                name = node.getName();
            }
        }
        QueryFragment fragment = new QueryFragment();
        if( name == null && plain instanceof BasicDBObject ) {
            fragment.text = ((BasicDBObject) plain).toJson(settings);
        }
        else if( name == null ) {
            fragment.text = innerText(VALUE_KEY, plain).substring(("\"" + VALUE_KEY + "\": ").length());
        }
        else {
            fragment.text = innerText(name, plain);
        }
        return fragment;
    }

    /**
     * "name": value, as the writer puts it inside a one-field document.
     */
    private String innerText(String name, Object value) {
        String json = new BasicDBObject(name, value).toJson(settings);
        String inner = json.substring(1, json.length() - 1);
        if( !settings.isIndent() ) {
            return inner;
        }
        // Drop the newlines after "{" and before "}", and one level of indentation.
        inner = inner.substring(1, inner.length() - 1).replace("\n" + INDENT, "\n");
        return inner.substring(INDENT.length());
    }
}
