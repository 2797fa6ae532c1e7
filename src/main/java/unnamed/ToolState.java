/*
 * Carries one public boolean per tree action, all false until a caller sets them, and createMenu
 * passes the whole state on to a new menu part.
 */
package unnamed;

/**
 * Which tree actions the current selection allows. busy keeps the entries shown but disabled
 * while a database is still loading; multiple makes the entry texts plural.
 */
public class ToolState {

	public boolean add;
	public boolean addIndex;
	public boolean addValidator;
	public boolean addViewHere;
	public boolean analyzeSchema;
	public boolean busy;
	public boolean clear;
	public boolean compare;
	public boolean copy;
	public boolean drop;
	public boolean edit;
	public boolean export;
	public boolean importData;
	public boolean intelliShell;
	public boolean manageFunctions;
	public boolean manageRoles;
	public boolean manageUsers;
	public boolean multiple;
	public boolean open;
	public boolean openAggregation;
	public boolean openGridFs;
	public boolean openMapReduce;
	public boolean paste;
	public boolean refresh;
	public boolean refreshConnection;
	public boolean refreshItem;
	public boolean rename;
	public boolean serverInfo;
	public boolean showCollStats;
	public boolean showDbStats;
	public boolean showOperations;

	/** The main menu's part for this state. */
	public EmptySelectionMenu createMenu() {
		return new EmptySelectionMenu(this);
	}
}
