/*
 * Converts between BSON driver values, a tree of ComparisonNode objects and display text, and acts
 * as the QueryRenderer that maps values to ValueType members and back. toTree and toNodes walk a
 * BSON document breadth-first with a queue of (source value, target node) pairs, and toDBObject
 * and toDBList walk a node tree back into driver objects the same way. Rendering methods pick text
 * per ValueType, and dates go through formatDateTime, which reads the display format and zone from
 * AppProperties on every call. A static date formatter and a static sorted type array are shared
 * by every instance, so setDateFormatter affects all converters at once.
 */
package unnamed;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.DBRef;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BSONObject;
import org.bson.BasicBSONObject;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.BasicBSONList;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.pmw.tinylog.Logger;

/**
 * Holds no per-document state; each instance only owns its five JSON writers, so creating one per
 * call, as toStrictJson does, is enough to reach the writers.
 */
public final class BsonConverter implements QueryRenderer {

    /**
     * Placeholder JavaScript used for empty CODE and CODE_WITH_SCOPE values and as the fallback
     * when a string does not pass JsParser.isValid during conversion.
     */
    private static final String defaultCode = "function f() { }";

    /**
     * One writer per JSON export style; fragmentFactoryFor chooses among them and
     * getFragmentFactory always hands out this shell-style one.
     */
    private final FragmentFactory defaultWriter = new ShellJsonWriter();
    private final FragmentFactory exportWriter = new ExportJsonWriter(false);
    private final FragmentFactory strictWriter = new ExportJsonWriter(true);
    private final FragmentFactory simpleWriter = new SimpleJsonWriter();
    private final FragmentFactory singlelineWriter = new ShellSinglelineJsonWriter();

    /**
     * Not final because setDateFormatter replaces it; formatDateTime uses it only when the display
     * format is not LocaleOption.ISO.
     */
    private static DateTimeFormatter dateFormatter = DateFormats.forZone(AppProperties.INSTANCE.getDateDisplayTz());
    private static final DateTimeFormatter utcFormatter = DateFormats.isoUtc();
    private static final DateTimeFormatter isoFormatter = DateFormats.isoWithZone();

    /**
     * Filled once by the static initializer below with every type isQueryableField accepts for a
     * null field name, sorted by their toString text.
     */
    private static ValueType[] orderedTypes = null;

    static {
        ArrayList<ValueType> ordered = new ArrayList<>(50);
        for( ValueType vt : ValueType.values() ) {
            // A null field name skips the "_id" exclusion, so only the type decides membership
            // here.
            if( isQueryableField(null, vt) ) {
                ordered.add(vt);
            }
        }
        orderedTypes = ordered.toArray(new ValueType[0]);
        Arrays.sort(orderedTypes, new ToStringComparator());
    }

    /**
     * Replaces the static formatter for every BsonConverter in the process, not just this
     * instance.
     */
    public static void setDateFormatter(String dateTimeZone) {
        dateFormatter = DateFormats.forZone(dateTimeZone);
    }

    @Override
    public FragmentFactory getFragmentFactory() {
        return defaultWriter;
    }

    @Override
    public FragmentFactory fragmentFactoryFor(ExportField field) {
        // Any ExportField without its own case falls back to the shell writer, so a new export
        // style renders as mongo shell JSON until mapped.
        switch( field ) {
            case JSON_MONGO_SHELL: return defaultWriter;
            case JSON_MONGOEXPORT: return exportWriter;
            case JSON_SIMPLE_MULTILINE: return simpleWriter;
            case JSON_MONGOEXPORT_STRICT: return strictWriter;
            case JSON_MONGO_SHELL_SINGLELINE: return singlelineWriter;
            default: return defaultWriter;
        }
    }

    @Override
    public ValueType bsonTypeOf(Object value) {
        return detectType(value);
    }

    /**
     * Maps a Java value to its ValueType by a chain of instanceof checks; null becomes NULL and
     * any class not listed stays UNKNOWN. Because instanceof is used, driver subclasses such as
     * BasicDBObject and BasicDBList land on OBJECT and ARRAY too.
     */
    private static ValueType detectType(Object value) {
        ValueType bt = ValueType.UNKNOWN;
        if( value == null) {
            bt = ValueType.NULL;
        }
        else if( value instanceof String ) {
            bt = ValueType.STRING;
        }
        else if( value instanceof BasicBSONObject ) {
            bt = ValueType.OBJECT;
        }
        else if( value instanceof BasicBSONList ) {
            bt = ValueType.ARRAY;
        }
        else if( value instanceof Double ) {
            bt = ValueType.NUMBER;
        }
        else if( value instanceof Integer ) {
            bt = ValueType.NUMBER_INT;
        }
        else if( value instanceof Long ) {
            bt = ValueType.NUMBER_LONG;
        }
        else if( value instanceof Decimal128 ) {
            bt = ValueType.NUMBER_DECIMAL;
        }
        else if( value instanceof ObjectId ) {
            bt = ValueType.OBJECT_ID;
        }
        else if( value instanceof java.lang.Boolean ) {
            bt = ValueType.BOOLEAN;
        }
        else if( value instanceof Date) {
            bt = ValueType.DATE;
        }
        else if( value instanceof BSONTimestamp) {
            bt = ValueType.TIMESTAMP;
        }
        else if( value instanceof Binary || value instanceof byte[] || value instanceof UUID) {
            bt = ValueType.BINARY;
        }
        else if( value instanceof CodeWScope) {
            bt = ValueType.CODE_WITH_SCOPE;
        }
        else if( value instanceof Code) {
            bt = ValueType.CODE;
        }
        else if( value instanceof Pattern) {
            bt = ValueType.REGEX;
        }
        else if( value instanceof MinKey ) {
            bt = ValueType.MIN_KEY;
        }
        else if( value instanceof MaxKey ) {
            bt = ValueType.MAX_KEY;
        }
        else if( value instanceof Symbol ) {
            bt = ValueType.SYMBOL;
        }
        else if( value instanceof DBRef ) {
            bt = ValueType.DBREF;
        }
        else if( value instanceof BsonUndefined ) {
            bt = ValueType.UNDEFINED;
        }
        return bt;
    }

    @Override
    public Object typeCode(ValueType type) {
        // Returns a fresh default value of the requested type, used as a starting value when a
        // field's type is chosen. DATE gives the current time and OBJECT_ID a newly generated id,
        // so two calls differ; NULL, UNKNOWN and any other type without a case yield null.
        switch( type ) {
            case STRING:
                return "";
            case BOOLEAN:
                return Boolean.FALSE;
            case NUMBER:
                return 0.0d;
            case NUMBER_INT:
                return 0;
            case NUMBER_LONG:
                return 0l;
            case NUMBER_DECIMAL:
                return new Decimal128(0l);
            case DATE:
                return new Date();
            case ARRAY:
                return new BasicDBList();
            case OBJECT_ID:
                return new ObjectId();
            case TIMESTAMP:
                return new BSONTimestamp();
            case REGEX:
                return Pattern.compile("");
            case OBJECT:
                return new BasicDBObject();
            case CODE:
                return new Code(defaultCode);
            case CODE_WITH_SCOPE:
                return new CodeWScope(defaultCode, new BasicDBObject());
            case SYMBOL:
                return new Symbol("");
            case BINARY:
                return new Binary(new byte[] {});
            case DBREF:
                return new DBRef("", new ObjectId());
            case MIN_KEY:
                return new MinKey();
            case MAX_KEY:
                return new MaxKey();
            case UNDEFINED:
                return new BsonUndefined();
            default:
                return null;
        }
    }

    @Override
    public boolean hasType(String field, ValueType type) {
        return isQueryableField(field, type);
    }

    /**
     * Decides which types a field may be given: "_id" accepts none, the listed scalar and code
     * types are accepted, and MIN_KEY, MAX_KEY, NULL, ARRAY, OBJECT and anything else are
     * rejected.
     */
    private static boolean isQueryableField(String field, ValueType type) {
        if( "_id".equals(field) ) {
            return false;
        }
        switch( type ) {
            case STRING:
            case BOOLEAN:
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
            case DATE:
            case OBJECT_ID:
            case TIMESTAMP:
            case REGEX:
            case CODE:
            case CODE_WITH_SCOPE:
            case SYMBOL:
            case BINARY:
            case DBREF:
                return true;
            case MIN_KEY:
            case MAX_KEY:
                return false;
            default:
                return false;
        }
    }

    @Override
    public ValueType[] supportedTypes() {
        // The static initializer has already filled orderedTypes, so this normally returns that
        // array; every call hands back the same array instance.
        if( orderedTypes == null ) {
            ArrayList<ValueType> ordered = new ArrayList<>(50);
            for( ValueType vt : ValueType.values() ) {
                if( hasType(null, vt) ) {
                    ordered.add(vt);
                }
            }
            orderedTypes = ordered.toArray(new ValueType[0]);
            Arrays.sort(orderedTypes, new ToStringComparatorHolder(this));
        }
        return orderedTypes;
    }

    /**
     * Drops every name starting with "system." and returns the rest in a new HashSet, so the input
     * set is left unchanged and iteration order is not kept.
     */
    public static Set withoutSystemNames(Set<String> names) {
        Set<String> shown = new HashSet<>();
        for( String name : names ) {
            if( !isSystemName(name) ) {
                shown.add(name);
            }
        }
        return shown;
    }

    public static boolean isSystemName(String name) {
        return name.startsWith("system.");
    }

    @Override
    public String renderType(ComparisonNode node) {
        // A missing node or a node without a type renders as an empty string rather than failing.
        if( null == node || null == node.getType() ) {
            return "";
        }
        String text = node.getType().toString();
        // Only BINARY gets a suffix: the type text, " - ", then the subtype name. A Binary uses
        // its own subtype, a bare byte[] is named as subtype 0, and any other value such as a UUID
        // is labelled "Unknown".
        if( node.getType().equals(ValueType.BINARY) && node.getValue() != null ) {
            String subtype;
            if( node.getValue() instanceof Binary ) {
                subtype = BinaryUtil.subtypeName(((Binary) node.getValue()).getType());
            }
            else if( node.getValue() instanceof byte[] ) {
                subtype = BinaryUtil.subtypeName((byte) 0);
            }
            else {
                subtype = "Unknown";
            }
            text = String.format("%s - %s", text, subtype);
        }
        return text;
    }

    @Override
    public String renderValue(ComparisonNode node) {
        if( null == node ) {
            return "";
        }
        // A display override on the node wins over every type-specific rendering below.
        if( node.getDisplayOverride() != null ) {
            return node.getDisplayOverride().getHumanReadableDisplayString();
        }

        Object value = node.getValue();
        // Types whose case only breaks (NULL, BOOLEAN, OBJECT_ID, ARRAY, OBJECT) fall through to
        // node.toString() after the switch.
        switch( node.getType() ) {
            case NULL:
                break;
            case STRING:
                // Strings are Java-escaped so that control characters such as newlines appear as
                // escape sequences on one line; a STRING node holding another class uses
                // node.toString().
                if( value instanceof String ) {
                    return Escapers.JAVA_ESCAPER.escape((String) value);
                }
                return node.toString();
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                // All four number types share one path; a value NumberUtil cannot read as a number
                // is shown as the formatting of 0.
                return NumberUtil.format(NumberUtil.toNumber(value).orElse(0));
            case BOOLEAN:
                break;
            case DATE:
            case TIMESTAMP:
            case REGEX:
            case CODE:
            case CODE_WITH_SCOPE:
            case BINARY:
            case DBREF:
            case MIN_KEY:
            case MAX_KEY:
                return renderLiteral(value, true);
            case OBJECT_ID:
                break;
            case ARRAY:
                break;
            case OBJECT:
                break;
            case SYMBOL:
                // The value is cast to Symbol directly, so a SYMBOL node must hold a Symbol
                // instance.
                return Escapers.JAVA_ESCAPER.escape(((Symbol) value).toString());
            case UNDEFINED:
                return "undefined";
        }
        return node.toString();
    }

    @Override
    public String renderRaw(ComparisonNode node) {
        Object value = node.getValue();
        if( node.getDisplayOverride() != null ) {
            return node.getDisplayOverride().getHumanReadableDisplayString();
        }
        // Embedded documents and arrays are written as mongoexport JSON of the value alone,
        // without the field name.
        if( node instanceof EmbeddedDocument || node instanceof ArrayField ) {
            return fragmentFactoryFor(ExportField.JSON_MONGOEXPORT).createFragmentWith(node, JsonWriterMode.FIELD_VALUE_ONLY).text;
        }
        else if( node.getType() == ValueType.BINARY ) {
            // UUID subtypes 3 and 4 and subtype 5 are shown in readable form by renderLiteral
            // without the subtype name; all other binary subtypes are shown as shell JSON.
            switch( BinaryUtil.subtypeOf(node) ) {
                case 3:
                case 4:
                case 5:
                    return renderLiteral(value, false);
                default:
                    return fragmentFactoryFor(ExportField.JSON_MONGO_SHELL).createFragmentWith(node, JsonWriterMode.FIELD_VALUE_ONLY).text;
            }
        }
        else if( NumberUtil.toNumber(value).isPresent() ) {
            return NumberUtil.format(NumberUtil.toNumber(value).get());
        }
        return renderPlain(value);
    }

    @Override
    public String renderLiteral(Object value, boolean includeSubtype) {
        if( null == value ) {
            return "null";
        }
        // Matches on the exact class, so a subclass of a listed type skips its branch and keeps
        // value.toString(); that is why the CodeWScope branch still works even though it extends
        // Code.
        Class valueType = value.getClass();
        String renderedValue = value.toString();
        if( valueType.equals(org.bson.types.Code.class) ) {
            // Carriage returns and line feeds are removed so that multi-line JavaScript shows on
            // one line.
            renderedValue = ((org.bson.types.Code) value).getCode().replace("\r","").replace("\n","");
        }
        else if( valueType.equals(org.bson.types.CodeWScope.class)) {
            renderedValue = ((org.bson.types.CodeWScope) value).getCode().replace("\r","").replace("\n","");
        }
        else if( valueType.equals(BSONTimestamp.class) ) {
            BSONTimestamp ts = (BSONTimestamp) value;
            // BSONTimestamp time is in seconds, so it is scaled to milliseconds before formatting;
            // a time of 10 with increment 3 renders as the formatted instant 10000 ms after the
            // epoch followed by " (#3)".
            DateTime dt = DateFormats.fromMillis(ts.getTime()*1000l, AppProperties.INSTANCE.getDateDisplayTz());
            renderedValue = String.format("%s (#%d)", formatDateTime(dt), ts.getInc());
        }
        else if( valueType.equals(DateTime.class) ) {
            DateTime dt = (DateTime) value;
            renderedValue = formatDateTime(dt);
        }
        else if( valueType.equals(Date.class) ) {
            renderedValue = formatDate((Date) value);
        }
        else if( valueType.equals(DBRef.class) ) {
            DBRef dbRef = (DBRef) value;
            // Produces "id @ db.collection", rendering the id through this method without subtype;
            // an id of 5 in database "app" and collection "users" gives "5 @ app.users", an empty
            // database name drops the "app." part, and a missing collection shows "<unknown>".
            renderedValue = String.format("%s @ %s%s",
                    dbRef.getId() == null ? "<null>" : renderLiteral(dbRef.getId(), false),
                    Strings.isNullOrEmpty(dbRef.getDatabaseName()) ? "" : dbRef.getDatabaseName() + ".",
                    Strings.isNullOrEmpty(dbRef.getCollectionName()) ? "<unknown>" : dbRef.getCollectionName());
        }
        else if( valueType.equals(org.bson.types.MinKey.class) ) {
            renderedValue = "MinKey";
        }
        else if( valueType.equals(org.bson.types.MaxKey.class) ) {
            renderedValue = "MaxKey";
        }
        else if( valueType.equals(Pattern.class) ) {
            // Regex patterns are written by the default shell writer so that they read as a shell
            // regex literal instead of the bare pattern text.
            renderedValue = getFragmentFactory().createFragment(value).text;
        }
        else if( valueType.equals(BsonUndefined.class) ) {
            renderedValue = "undefined";
        }
        else if( valueType.equals(Binary.class) || (value instanceof byte[]) ) {
            // A bare byte[] carries no subtype, so it is treated as subtype 0.
            byte[] data = null;
            byte subtype = 0;
            if( valueType.equals(Binary.class) ) {
                Binary bv = (Binary) value;
                data = bv.getData();
                subtype = bv.getType();
            } else {
                data = (byte[]) value;
            }
            if( null == data ) {
                renderedValue = "<null>";
            }
            else {
                String hexValue = null;
                // Subtype 3 is decoded as a legacy-layout UUID, subtype 4 as a standard UUID and
                // subtype 5 as base16 text; any other subtype shows only its length, e.g.
                // "byte[16]" for sixteen bytes.
                switch( subtype ) {
                    case 3:
                        UUID uuid = UuidFormatter.fromLegacyBytes(data);
                        hexValue = UuidFormatter.toString(uuid);
                        break;
                    case 4:
                        hexValue = UuidFormatter.toString(data);
                        break;
                    case 5:
                        hexValue = BaseEncoding.base16().encode(data);
                        break;
                    default:
                        hexValue = String.format("byte[%d]", data.length);
                }
                renderedValue = hexValue;
            }
            // With includeSubtype set, the subtype name is appended in parentheses, e.g. the UUID
            // text followed by " (" + name + ")".
            if( includeSubtype ) {
                String subtypeName = BinaryUtil.subtypeName(subtype);
                renderedValue = String.format("%s (%s)", renderedValue, subtypeName);
            }
        }
        return renderedValue;
    }

    /**
     * A value's text without a binary subtype, e.g. for editing.
     */
    private String renderPlain(Object value) {
        return renderLiteral(value, false);
    }

    /**
     * Converts the Date into the display zone from AppProperties before formatting, so the same
     * instant can show differently when that setting changes.
     */
    public String formatDate(Date date) {
        return formatDateTime(DateFormats.fromDate(date, AppProperties.INSTANCE.getDateDisplayTz()));
    }

    public String formatDateTime(DateTime dateTime) {
        // In ISO mode, a zone setting of exactly "UTC" uses the UTC formatter and any other zone
        // uses the zoned ISO formatter; outside ISO mode the static formatter set for the display
        // zone is used.
        if( AppProperties.INSTANCE.getDateDisplayFormat() == LocaleOption.ISO ) {
            if( AppProperties.INSTANCE.getDateDisplayTz().equals("UTC") ) {
                return utcFormatter.print(dateTime);
            }
            return isoFormatter.print(dateTime);
        }
        return dateFormatter.print(dateTime);
    }

    /**
     * Follows each path segment as a field name and returns the object it ends on, or null as soon
     * as a step is missing or is not a BasicDBObject or BasicDBList. An empty path returns the
     * root itself.
     */
    public static BSONObject getNestedObject(BSONObject objRoot, List<String> path) {
        BSONObject obj = objRoot;
        for( String parent : path ) {
            Object child = obj.get(parent);
            if( child == null ) {
                return null;
            }
            else if( (child instanceof BasicDBObject) || (child instanceof BasicDBList) ) {
                obj = (BSONObject) child;
            }
            else {
                return null;
            }
        }
        return obj;
    }

    public static boolean hasPath(BSONObject objRoot, String path) {
        if( objRoot == null ) {
            return false;
        }
        // The path is dotted, so "a.b" with {a:{b:1}} steps into a, then finds 1 at the last
        // segment and returns true. "a.b.c" on the same document meets the scalar 1 before the
        // last segment and returns false.
        String[] parts = path.split("\\.");
        BSONObject obj = objRoot;
        int i;
        for( i = 0; i < parts.length; i++ ) {
            Object child = obj.get(parts[i]);
            if( child == null ) {
                return false;
            }
            else if( (child instanceof BSONObject) ) {
                obj = (BSONObject) child;
            }
            else {
                // A non-document value only ends the path successfully when it sits at the final
                // segment.
                return i == parts.length - 1;
            }
        }
        // Reached only when every segment resolved to a nested object, e.g. "a" on {a:{b:1}}.
        return i >= parts.length;
    }

    /**
     * Builds the node tree breadth-first: each queue entry pairs a BSON value with the node that
     * will receive its children, and the loop runs until no containers remain. Nodes are attached
     * to their parent before their own children are filled.
     */
    public static Document2 toTree(BSONObject objRoot, String title) {
        if( objRoot == null ) {
            return null;
        }
        final Deque<Pair<Object, ComparisonNode>> pairs = new ArrayDeque<>();
        // The root is handled by the EmbeddedDocument branch below, so the cast there requires
        // Document2 to be an EmbeddedDocument.
        Document2 root = new Document2(title, "_id");
        pairs.add(new Pair(objRoot, root));
        Pair<Object, ComparisonNode> each;
        while (pairs.size() > 0) {
            // Taking from the head while helpers add to the tail keeps the walk breadth-first, one
            // nesting level after another.
            each = pairs.pollFirst();
            if( each.getSecond() instanceof ArrayField ) {
                addArrayElements((BasicBSONList) each.getFirst(), (ArrayField) each.getSecond(), pairs);
            }
            else {
                addObjectFields((org.bson.BSONObject) each.getFirst(), (EmbeddedDocument) each.getSecond(), pairs);
            }
        }
        return root;
    }

    /**
     * Adds one node per field in key order; nested documents and arrays get empty container nodes
     * that are queued to be filled later, while all other values are stored directly on a plain
     * node of the detected type.
     */
    private static void addObjectFields(org.bson.BSONObject object, EmbeddedDocument parent, Deque<Pair<Object, ComparisonNode>> pairs) {
        Object fieldValue;
        ValueType fieldType;
        ComparisonNode node;
        for( String fieldName : object.keySet() ) {
            fieldValue = object.get(fieldName);
            fieldType = detectType(fieldValue);
            if( fieldType == ValueType.OBJECT ) {
                node = new EmbeddedDocument(fieldName);
                pairs.add(new Pair(fieldValue, node));
            }
            else if( fieldType == ValueType.ARRAY ) {
                node = new ArrayField(fieldName);
                pairs.add(new Pair(fieldValue, node));
            }
            else {
                node = new ComparisonNode(fieldName, fieldType);
                node.setValue(fieldValue);
            }
            parent.addField(node);
        }
    }

    /**
     * Same as addObjectFields but for list elements, which get an empty name because array
     * positions carry no field names.
     */
    private static void addArrayElements(org.bson.types.BasicBSONList list, ArrayField parent, Deque<Pair<Object, ComparisonNode>> pairs) {
        Object element;
        ValueType fieldType;
        ComparisonNode node;
        for( Object value : list ) {
            element = value;
            fieldType = detectType(element);
            if( fieldType == ValueType.OBJECT ) {
                node = new EmbeddedDocument("");
                pairs.add(new Pair(element, node));
            }
            else if( fieldType == ValueType.ARRAY ) {
                node = new ArrayField("");
                pairs.add(new Pair(element, node));
            }
            else {
                node = new ComparisonNode("", fieldType);
                node.setValue(element);
            }
            parent.addElement(node);
        }
    }

    /**
     * Rebuilds driver objects from a node tree; the root container is created here and
     * fillDocuments adds all content, nested levels included.
     */
    public static DBObject toDBList(ArrayField array) {
        ArrayDeque<Object[]> pairs = new ArrayDeque<>();
        BasicDBList root = new BasicDBList();

        pairs.add(new Object[] {root, array});
        fillDocuments(pairs);
        return root;
    }

    public static DBObject toDBObject(EmbeddedDocument document) {
        ArrayDeque<Object[]> pairs = new ArrayDeque<>();
        BasicDBObject root = new BasicDBObject();

        pairs.add(new Object[] {root, document});
        fillDocuments(pairs);
        return root;
    }

    /**
     * Each queue entry is a two-slot array: slot 0 is the driver container to fill, slot 1 the
     * node whose children go into it. Nested containers are created and attached to their parent
     * first, then queued, so the parent's field order matches the node order.
     */
    private static void fillDocuments(ArrayDeque<Object[]> pairs) {
        Object[] pair;
        while (pairs.size() > 0) {
            pair = pairs.pollFirst();
            if( pair[1] instanceof ArrayField ) {
                ArrayField array = (ArrayField) pair[1];
                BasicDBList parent = (BasicDBList) pair[0];
                for( ComparisonNode element : array.getElements() ) {
                    // Both OBJECT and DOCUMENT types become BasicDBObject, so the cast at the
                    // EmbeddedDocument branch holds for anything queued this way.
                    if( element.getType() == ValueType.OBJECT || element.getType() == ValueType.DOCUMENT ) {
                        BasicDBObject child = new BasicDBObject();
                        parent.add(child);
                        pairs.add(new Object[] {child, element});
                    }
                    else if( element.getType() == ValueType.ARRAY ) {
                        BasicDBList child = new BasicDBList();
                        parent.add(child);
                        pairs.add(new Object[] {child, element});
                    }
                    else {
                        // Scalar values are added as stored on the node, not copied or converted.
                        parent.add(element.getValue());
                    }
                }
            }
            else if( pair[1] instanceof EmbeddedDocument ) {
                EmbeddedDocument document = (EmbeddedDocument) pair[1];
                BasicDBObject parent = (BasicDBObject) pair[0];
                for( ComparisonNode attribute : document.getFields() ) {
                    if( attribute.getType() == ValueType.OBJECT || attribute.getType() == ValueType.DOCUMENT ) {
                        BasicDBObject child = new BasicDBObject();
                        parent.put(attribute.getName(), child);
                        pairs.add(new Object[] {child, attribute});
                    }
                    else if( attribute.getType() == ValueType.ARRAY ) {
                        BasicDBList child = new BasicDBList();
                        parent.put(attribute.getName(), child);
                        pairs.add(new Object[] {child, attribute});
                    }
                    else {
                        parent.put(attribute.getName(), attribute.getValue());
                    }
                }
            }
        }
    }

    @Override
    public String identifierQuote() {
        return "_id";
    }

    @Override
    public Object convertValue(ValueType fromType, Object value, ValueType toType) {
        // Same-type requests return the value unchanged before the null check, so even a null
        // value of matching type passes through.
        if( fromType == toType ) {
            return value;
        }
        if( value == null ) {
            return value;
        }
        // Null, references, min/max keys and containers cannot be converted to anything, not even
        // to STRING, so these return null.
        if( fromType == ValueType.NULL || fromType == ValueType.DBREF || fromType == ValueType.MAX_KEY
                || fromType == ValueType.MIN_KEY || fromType == ValueType.OBJECT || fromType == ValueType.ARRAY
                || fromType == ValueType.DOCUMENT ) {
            return null;
        }
        // Every conversion to STRING yields display text from renderValue, not a parseable literal.
        if( toType == ValueType.STRING ) {
            // Builds a temporary unnamed node so the STRING target reuses renderValue, e.g. a
            // Binary UUID turns into its UUID text with the subtype name appended.
            return renderValue(new ComparisonNode("", fromType, value));
        }
        try {
            // Number sources convert to any number type through NumberUtil; for other targets the
            // value is first turned into a long that is read as epoch milliseconds or a zero test.
            if( NumberUtil.numberClassFor(fromType).isPresent() ) {
                Number nVal = NumberUtil.toNumber(value).orElse(null);
                if( nVal == null ) {
                    return null;
                }
                return NumberUtil.numberClassFor(toType)
                        .map(targetClass -> NumberUtil.normalize(NumberUtil.convertTo(targetClass, nVal)))
                        .orElseGet(() -> {
                            // Non-number targets: nonzero means true for BOOLEAN, the long is
                            // epoch milliseconds for DATE, and for TIMESTAMP it is cut to whole
                            // seconds, so 1500 becomes a timestamp of 1 second with increment 0.
                            long lVal = NumberUtil.convertTo(Long.class, nVal);
                            if( toType == ValueType.BOOLEAN ) {
                                return lVal != 0;
                            }
                            else if( toType == ValueType.DATE ) {
                                return new Date(lVal);
                            }
                            else if( toType == ValueType.TIMESTAMP ) {
                                return new BSONTimestamp((int) (lVal / 1000), 0);
                            }
                            return null;
                        });
            }
            else if( fromType == ValueType.BOOLEAN ) {
                Boolean boolVal = (Boolean) value;
                // Booleans become 1 or 0 in the target number type; any non-number target yields
                // null.
                return NumberUtil.numberClassFor(toType)
                        .map(targetClass -> NumberUtil.normalize(NumberUtil.convertTo(targetClass, boolVal ? 1 : 0)))
                        .orElse(null);
            }
            else if( fromType == ValueType.DATE ) {
                Date dVal = (Date) value;
                // Dates convert to numbers as epoch milliseconds; for TIMESTAMP the milliseconds
                // are divided by 1000, so 1500 ms gives 1 second and increment 0.
                return NumberUtil.numberClassFor(toType)
                        .map(targetClass -> NumberUtil.normalize(NumberUtil.convertTo(targetClass, dVal.getTime())))
                        .orElseGet(() -> {
                            if( toType == ValueType.BOOLEAN ) {
                                return dVal.getTime() != 0;
                            }
                            else if( toType == ValueType.TIMESTAMP ) {
                                return new BSONTimestamp((int) (dVal.getTime() / 1000), 0);
                            }
                            return null;
                        });
            }
            else if( fromType == ValueType.TIMESTAMP ) {
                BSONTimestamp tsVal = (BSONTimestamp) value;
                // BSONTimestamp time is whole seconds, so it is scaled to milliseconds before any
                // number or date conversion; the increment is lost.
                long milliseconds = tsVal.getTime() * 1000l;
                return NumberUtil.numberClassFor(toType)
                        .map(targetClass -> NumberUtil.normalize(NumberUtil.convertTo(targetClass, milliseconds)))
                        .orElseGet(() -> {
                            if( toType == ValueType.BOOLEAN ) {
                                // A timestamp counts as true when either its seconds or its
                                // increment is nonzero.
                                return tsVal.getTime() != 0 || tsVal.getInc() != 0;
                            }
                            else if( toType == ValueType.DATE ) {
                                return new Date(milliseconds);
                            }
                            return null;
                        });
            }
            else if( fromType == ValueType.CODE ) {
                // Code converts only to CODE_WITH_SCOPE, with an empty scope; other targets give
                // null.
                Code code = (Code) value;
                if( toType == ValueType.CODE_WITH_SCOPE ) {
                    return new CodeWScope(code.getCode(), new BasicDBObject());
                }
                return null;
            }
            else if( fromType == ValueType.CODE_WITH_SCOPE ) {
                // Converting to CODE keeps the code text and drops the scope.
                CodeWScope cws = (CodeWScope) value;
                if( toType == ValueType.CODE ) {
                    return new Code(cws.getCode());
                }
                return null;
            }
            else if( fromType == ValueType.STRING ) {
                String strVal = (String) value;
                // A string bound for a number is parsed by Decimal128Number.parse and then
                // narrowed to the target class; a parse failure that throws is caught below and
                // gives null.
                return NumberUtil.numberClassFor(toType)
                        .map(targetClass -> NumberUtil.normalize(NumberUtil.convertTo(targetClass, Decimal128Number.parse(strVal))))
                        .orElseGet(() -> {
                            if( toType == ValueType.BOOLEAN ) {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case; every other string becomes false.
                                return Boolean.parseBoolean(strVal);
                            }
                            else if( toType == ValueType.CODE ) {
                                // Text that does not pass JsParser.isValid is replaced by the
                                // placeholder function rather than rejected.
                                if( JsParser.isValid(strVal) ) {
                                    return new Code(strVal);
                                }
                                else {
                                    return new Code(defaultCode);
                                }
                            }
                            else if( toType == ValueType.CODE_WITH_SCOPE ) {
                                String code = defaultCode;
                                if( JsParser.isValid(strVal) ) {
                                    code = strVal;
                                }
                                return new CodeWScope(code, new BasicDBObject());
                            }
                            else if( toType == ValueType.SYMBOL ) {
                                return new Symbol(strVal);
                            }
                            else if( toType == ValueType.OBJECT_ID ) {
                                // A string that is not a valid ObjectId makes the constructor
                                // throw, which the catch turns into a null result.
                                return new ObjectId(strVal);
                            }
                            else if( toType == ValueType.REGEX ) {
                                // An invalid regular expression throws PatternSyntaxException,
                                // which also ends in null.
                                return Pattern.compile(strVal);
                            }
                            else if( toType == ValueType.DATE ) {
                                // Dates go through DateParser2; an unparsable string leaves dt
                                // null and falls to the final null return.
                                DateTime dt = DateParser2.parse(strVal);
                                if( dt != null ) {
                                    return new Date(dt.getMillis());
                                }
                            }
                            else if( toType == ValueType.TIMESTAMP ) {
                                DateTime dt = DateParser2.parse(strVal);
                                if( dt != null ) {
                                    // The parsed instant is cut to whole seconds with increment 0,
                                    // as in the other timestamp conversions.
                                    return new BSONTimestamp((int) (dt.getMillis() / 1000l), 0);
                                }
                            }
                            return null;
                        });
            }
        }
        catch( Exception ex ) {
            // Any exception from parsing, casting or number conversion is logged at debug level
            // and the method returns null.
            Logger.debug("Failed to convert value");
        }
        // Source types without a branch, such as OBJECT_ID, BINARY, REGEX or SYMBOL going to
        // anything other than STRING, also end here with null.
        return null;
    }

    @Override
    public Object extractValue(ComparisonNode node) {
        // Container nodes are rebuilt into new driver objects through the whole subtree; plain
        // nodes return their stored value.
        if( node instanceof EmbeddedDocument ) {
            return toDBObject((EmbeddedDocument) node);
        }
        else if( node instanceof ArrayField ) {
            return toDBList((ArrayField) node);
        }
        else if( node == null ) {
            return null;
        }
        return node.getValue();
    }

    /**
     * Turns a driver list or document into an unnamed container node tree using the same
     * breadth-first walk as toTree; non-DBObject values, and DBObjects that are neither
     * BasicBSONList nor BasicBSONObject, are returned unchanged.
     */
    public static Object toNodes(Object value) {
        if( value instanceof DBObject ) {
            final Deque<Pair<Object, ComparisonNode>> pairs = new ArrayDeque<>();
            Container root;
            if( value instanceof BasicBSONList ) {
                root = new ArrayField("");
            }
            else if( value instanceof BasicBSONObject ) {
                root = new EmbeddedDocument("");
            }
            else {
                return value;
            }
            pairs.add(new Pair(value, root));
            Pair<Object, ComparisonNode> each;
            while (pairs.size() > 0) {
                each = pairs.pollFirst();
                if( each.getSecond() instanceof ArrayField ) {
                    addArrayElements((BasicBSONList) each.getFirst(), (ArrayField) each.getSecond(), pairs);
                }
                else {
                    // The cast requires every nested document to be a BasicBSONObject, which
                    // detectType guarantees for nodes it queued as OBJECT.
                    addObjectFields((BasicBSONObject) each.getFirst(), (EmbeddedDocument) each.getSecond(), pairs);
                }
            }
            return root;
        }
        return value;
    }

    @Override
    public String renderNull(Object value) {
        // Decodes an ObjectId into creation time, machine, pid and counter by reading big-endian
        // bytes. For example, leading bytes 00 00 01 00 give 256 seconds, shown as the date 256000
        // ms after the epoch. Any other value yields an empty string.
        if( value instanceof ObjectId ) {
            // ObjectId layout: 4 bytes seconds, 3 bytes machine, 2 bytes pid, 3 bytes counter
            byte[] bData = ((ObjectId) value).toByteArray();
            long timestamp = 0;
            for( int i = 0; i <= 3; i++ ) {
                // Shifting by 8 before adding the next unsigned byte builds the number most
                // significant byte first; the & 0xFF keeps negative Java bytes from
                // sign-extending.
                timestamp <<= 8;
                timestamp += (bData[i] & 0xFF);
            }
            Date d = new Date(timestamp*1000l);
            long machine = 0;
            for( int i = 4; i <= 6; i++ ) {
                machine <<= 8;
                machine += (bData[i] & 0xFF);
            }
            long pid = 0;
            for( int i = 7; i <= 8; i++ ) {
                pid <<= 8;
                pid += (bData[i] & 0xFF);
            }
            long counter = 0;
            for( int i = 9; i <= 11; i++ ) {
                counter <<= 8;
                counter += (bData[i] & 0xFF);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("created: ").append(formatDate(d)).append('\n')
                    .append("machine: ").append(machine).append('\n')
                    .append("pid: ").append(pid).append('\n')
                    .append("counter: ").append(counter);
            return sb.toString();
        }
        return "";
    }

    @Override
    public boolean isNullable(ComparisonNode node) {
        if( node == null ) {
            return false;
        }
        // Only BINARY nodes can answer true: a bare byte[] always does, and a Binary does when its
        // subtype is 0 or 2; every other node, including a null one, gives false.
        if( node.getType() == ValueType.BINARY ) {
            Object value = node.getValue();
            if( value instanceof byte[] ) {
                return true;
            }
            else if( value instanceof Binary ) {
                return ((Binary) value).getType() == 0 || ((Binary) value).getType() == 2;
            }
        }
        return false;
    }

    public static String toStrictJson(Object value) {
        // A new converter is created only to reach its strict mongoexport writer.
        FragmentFactory ff = (new BsonConverter()).fragmentFactoryFor(ExportField.JSON_MONGOEXPORT_STRICT);
        // Any ArrayList, including a BasicDBList, is copied element by element into a new
        // BasicDBList so that toNodes recognises it as a list and builds an ArrayField.
        if( value instanceof ArrayList ) {
            BasicDBList array = new BasicDBList();
            ((ArrayList) value).forEach(array::add);
            value = array;
        }
        return ff.createFragmentWith(toNodes(value), JsonWriterMode.FIELD_VALUE_ONLY).text;
    }
}
