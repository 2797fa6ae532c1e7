package unnamed;

public enum ViewMode2 {
    /**
     * Show contents using tree views.
     */
    TREE_VIEW,

    /**
     * Show contents in a table.
     */
    TABLE_VIEW,

    /**
     * Show contents in a JSON view.
     */
    JSON_VIEW;

    /**
     * Get the key for this mode.
     * @return A key.
     */
    protected String getKey() {
        // getKey and fromKey must stay inverse. A new constant needs a case in both.
        switch(this){
            case TREE_VIEW:
                return "tree_view";

            case TABLE_VIEW:
                return "table_view";

            case JSON_VIEW:
                return "json_view";

            default:
                return "tree_view";
        }
    }

    /**
     * Convert the given key to a `ViewMode2`.
     * @param key A key.
     * @return A `ViewMode2`.
     */
    protected static ViewMode2 fromKey(String key){
        // Unknown keys fall back to TREE_VIEW. A null key throws NullPointerException, as a switch
        // on a String does.
        switch( key ){
            case "tree_view":
                return TREE_VIEW;

            case "table_view":
                return TABLE_VIEW;

            case "json_view":
                return JSON_VIEW;

            default:
                return TREE_VIEW;
        }
    }
}
