package unnamed;

/**
 * An abstraction for the types of columns in other SQL dialects that we support.
 */
public enum ColumnType {
    /**
     * For storing a UTF-8 encoded string.
     */
    TEXT,

    /**
     * For storing an array of bytes.
     */
    BYTES,

    /**
     * For storing an ObjectId by value.
     */
    OBJECTID,

    /**
     * For storing dates and timestamps.
     */
    TIMESTAMP,

    /**
     * For storing a boolean.
     */
    BOOL,

    /**
     * For storing a UTF-8 encoded JSON string.
     */
    JSON,

    /**
     * IEEE 754 floating-point double-precision format.
     */
    DOUBLE,

    /**
     * 4-byte signed integer. Also referred to as INTEGER.
     */
    INT32,

    /**
     * 8-byte signed integer, from -9,223,372,036,854,775,808 to 9,223,372,036,854,775,807.
     */
    INT64;

    /**
     * Covers all nine constants. The default is reached only if a constant is added without a
     * case.
     */
    public Object accept(SqlTypeVisitor visitor) {
        switch (this) {
            case BYTES:
                return visitor.visitBytes();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInt32();
            case INT64:
                return visitor.visitInt64();
            case JSON:
                return visitor.visitJson();
            case TEXT:
                return visitor.visitText();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            case BOOL:
                return visitor.visitBool();
            case OBJECTID:
                return visitor.visitObjectId();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Every ValueType not listed falls through to JSON. NUMBER_DECIMAL shares DOUBLE with NUMBER,
     * so decimal values get a double-precision column. A null type throws.
     */
    public static ColumnType fromBsonType(ValueType type) {
        switch (type) {
            case BINARY:
                return BYTES;
            case NUMBER_LONG:
                return INT64;
            case NUMBER_INT:
                return INT32;
            case BOOLEAN:
                return BOOL;
            case NUMBER:
            case NUMBER_DECIMAL:
                return DOUBLE;
            case OBJECT_ID:
                return OBJECTID;
            case STRING:
            case CODE:
            case SYMBOL:
                return TEXT;
            case DATE:
            case TIMESTAMP:
                return TIMESTAMP;
            default:
                return JSON;
        }
    }

    /**
     * Double dispatch: the dialect picks a visit method on DialectTypeVisitor, which in turn
     * visits this constant for that dialect's type name.
     */
    public String toSqlType(DatabaseVersion dialect) {
        return (String) dialect.resolve(new DialectTypeVisitor(this, dialect));
    }

    /**
     * The generic and Oracle names ignore the dialect. Only the MySQL and Postgres names read it.
     */
    final String genericSqlType(DatabaseVersion dialect) {
        return (String) this.accept(new GenericTypeNames(this));
    }

    final String mysqlSqlType(DatabaseVersion dialect) {
        return (String) this.accept(new MysqlTypeNames(this, dialect));
    }

    final String oracleSqlType(DatabaseVersion dialect) {
        return (String) this.accept(new OracleTypeNames(this));
    }

    String postgresSqlType(DatabaseVersion dialect) {
        return (String) this.accept(new PostgresTypeNames(this, dialect));
    }
}
