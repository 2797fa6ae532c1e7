/*
 * A mutable bag of public boolean flags with no logic. Callers write the flags directly and read
 * them when enabling menu items. Java starts every boolean as false, so any flag the view does not
 * set leaves its command disabled.
 */
package unnamed;

/**
 * Which document commands the current selection of a results view allows. A new instance allows
 * nothing; the view sets the flags from what is selected.
 */
public class MenuContext {

	public boolean singleItemSelected;
	public boolean multipleItemsSelected;

	public boolean canEditValue;
	public boolean canEditValueAlt;
	public boolean canRemoveField;
	public boolean canRemoveElement;
	public boolean canRemoveSelection;
	public boolean canRenameField;
	public boolean canAddElement;
	public boolean canAddField;
	public boolean canAddFieldColumn;
	public boolean canAddTableColumn;
	public boolean canSaveLoadFile;

	public boolean canInsertDocument;
	public boolean canRemoveDocument;
	public boolean canViewJson;
	public boolean canEditJson;

	public boolean canCopyValue;
	public boolean canCopySelection;
	public boolean canPaste;

	public boolean canExpand;
	public boolean canExpandAll;
	public boolean canCollapse;
	public boolean canFollowReference;
	public boolean canStepInto;
	public boolean canStepIntoIndividually;
	public boolean canStepOut;
	public boolean canQueryBuilder;

	public boolean canRefreshView;
	public boolean canRefreshDocument;
	public boolean canUpdateDialog;

	/** The Edit menu's Refresh Document, Step Into, Step Into Individually and Step Out items. */
	public boolean canRefresh;
	/**
	 * canOpen, canEdit and canDelete are separate from the finer flags above; nothing in this
	 * class keeps them consistent with one another.
	 */
	public boolean canOpen;
	public boolean canEdit;
	public boolean canDelete;
}
