/*
 * Each callback returns Object, so callers of ColumnType.accept cast the result to whatever their
 * visitor builds.
 */
package unnamed;

/**
 * One method per ColumnType, called by ColumnType.accept.
 */
public interface SqlTypeVisitor {

    Object visitText();

    Object visitBytes();

    Object visitObjectId();

    Object visitTimestamp();

    Object visitBool();

    Object visitJson();

    Object visitDouble();

    Object visitInt32();

    Object visitInt64();
}
