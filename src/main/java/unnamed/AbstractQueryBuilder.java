package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class to help implementing {@link InsertQuery}s.
 */
abstract class AbstractQueryBuilder implements InsertQuery {

    private final StringBuilder sql = new StringBuilder();
    private final SqlDialect encoder;
    private final String placeholder;
    /**
     * One entry per addParameter call, in call order, each holding its placeholder's offset in
     * sql. instantiate pairs values with these entries by position.
     */
    private final List positions = new ArrayList<>();

    /**
     * Sets up the AbstractQueryBuilder base class.
     * <p>
     * @param encoder  The SqlDialect used to encode values.
     * @param placeholder   The placeholder String to represent the position of a parameter in the SQL statement.
     */
    public AbstractQueryBuilder(SqlDialect encoder, String placeholder) {
        Preconditions.checkNotNull(encoder);
        Preconditions.checkNotNull(placeholder);
        this.encoder = encoder;
        this.placeholder = placeholder;
    }

    /**
     * Appends some content to the raw SQL statement.
     * <p>
     * use {@link #addParameter(Column)} to handle parameters.
     * <p>
     * @param content String to append.
     * @return this builder, so calls can be chained.
     */
    public final AbstractQueryBuilder append(String content) {
        Preconditions.checkNotNull(content);
        sql.append(content);
        return this;
    }

    /**
     * Adds a parameter at the current position of the SQL statement.
     * <p>
     * @param type The column the parameter stands for.
     */
    public final void addParameter(Column type) {
        // The offset is recorded before appending, so it points at the placeholder's first
        // character. For example, after "SELECT " (7 characters) the index is 7.
        positions.add(new ParameterPosition(sql.length(), type));
        append(placeholder);
    }

    @Override
    public final String toSqlString() {
        return sql.toString();
    }

    @Override
    public final SqlStatement instantiate(List parameterValues) {
        Preconditions.checkNotNull(parameterValues);

        // Values are matched to placeholders by order, so the counts must be equal.
        if (positions.size() != parameterValues.size()) {
            throw new IllegalArgumentException("You need to provide values for all " + positions.size() + " parameters to instantiate the query: " + toSqlString());
        }

        // replace the placeholders with the encoded string representation
        int next = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parameterValues.size(); i++) {
            SqlValue value = (SqlValue) parameterValues.get(i);
            ParameterPosition position = (ParameterPosition) positions.get(i);
            sb.append(sql.subSequence(next, position.index));
            // Skips past the placeholder itself; with "?" at index 7, copying resumes at 8.
            next = position.index + placeholder.length();
            // A null bound for a non-nullable column is replaced by the value's default value,
            // keeping the SQL type.
            if (!position.type.isNullable() && value.getValue() == null) {
                value = new SqlValue(value.getSqlType(), value.getDefaultValue());
            }
            sb.append(encoder.formatValue(value));
        }
        // Copies the text after the last placeholder. With no parameters this is the whole
        // statement. A "?" added through append is never replaced, because only recorded offsets
        // are used.
        if (next < sql.length()) {
            sb.append(sql.subSequence(next, sql.length()));
        }
        return new BuiltSqlStatement(this, sb);
    }

}
