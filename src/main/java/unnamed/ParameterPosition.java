/*
 * Records a placeholder's start offset in the SQL buffer and its column.
 */
package unnamed;

class ParameterPosition {

    public int index;
    public Column type;

    public ParameterPosition(int index, Column type) {
        this.index = index;
        this.type = type;
    }
}
