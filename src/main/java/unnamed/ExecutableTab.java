package unnamed;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Provide the GUI elements to edit information about an executable.
 */
public final class ExecutableTab {

    /**
     * The text to show on the tab in the tab container.
     */
    private final String tabTitle;
    
    /**
     * The name of the executable.
     */
    private final String toolName;
    
    /**
     * The description of the executable. This text is displayed under
     * the executable controls.
     */
    private final String description;
    
    /**
     * The source of the executable (bundled, on-path or user-specified),
     * initialized from the previously saved application properties.
     */
    ShellSource location;
    
    /**
     * The last path that the user entered for the executable.
     */
    String userPath = "";
    
    /**
     * The tab item that is created when the tab content is created.
     */
    private TabItem tabItem;
    
    /**
     * The label showing the description; only created when there is a description.
     */
    private Label descriptionLabel;
    
	/**
	 * Construct with the tab inputs.
	 * @param tabTitle	the tab title
	 * @param toolName	the name of the executable
	 * @param description	description text below controls
	 */
    public ExecutableTab(String tabTitle, String toolName, String description) {
        // A tool name is required: it is the key for the stored source and path.
        if (Strings.isNullOrEmpty(toolName)) {
            throw new RuntimeException("toolName cannot be null or empty");
        }
        this.toolName = toolName;
        // A missing tab title falls back to the tool name.
        this.tabTitle = Strings.isNullOrEmpty(tabTitle) ? toolName : tabTitle;
        // Null becomes empty, so createTab can decide on the description label with isEmpty()
        // alone.
        this.description = Strings.nullToEmpty(description).trim();
        // Null becomes empty because this value is later passed to Text.setText, which rejects
        // null.
        this.userPath = Strings.nullToEmpty(AppProperties.INSTANCE.getToolExecutablePath(this.toolName));
        this.location = AppProperties.INSTANCE.getToolSource(this.toolName);
    }
    
    /**
     * Shortcut for when the tab title is the same as the executable name.
     * 
     * @param tabTitle	the tab title and name of the executable
     * @param description	description text below controls
     */
    public ExecutableTab(String tabTitle, String description) {
        this(tabTitle, tabTitle, description);
    }
    
	/**
	 * Answer the tab edit control that represents this object.
	 */
    public TabItem getTabItem() {
        return tabItem;
    }
    
    /**
     * Find the path to the executable by looking in the PATH.
     * @return the path to the executable
     */
    private String findExecutablePath() {
    	return ToolPaths.get(toolName);
    }
    
    /**
     * Show the description text in the description label, if it exists.
     */
    public void updateDescription() {
        if (!WidgetUtils.isDisposed(descriptionLabel)) {
            descriptionLabel.setText(description);
        }
    }
    
    /**
     * Create the tab content to a form to edit information about an executable.
     * 
     * It consists of:<ul>
     * <li>a toggle control to use the bundled executable, if available.</li>
     * <li>a toggle control to use the executable that is on the PATH.</li>
     * <li>a label showing the PATH executable, if found.</li>
     * <li>a toggle control to use a user-specified path for the executable.</li>
     * <li>a text field into which the user can type the path to the executable.</li>
     * <li>a file browser button to select the executable from a file dialog.</li>
     * <li>a description label to give hints for the user interaction.</li></ul>
     * @return the newly created tab
     */
	public TabItem createTab(final TabFolder folder) {
        tabItem = new TabItem(folder, SWT.NONE);
        tabItem.setText(tabTitle);
        
        Composite composite = new Composite(folder, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(5, 10).create());
        tabItem.setControl(composite);
        
        Button rdoUseBundled;
        // The bundled option is offered only when the tool is available. Otherwise rdoUseBundled
        // stays null and the stored BUNDLED location has no button showing it.
        if (MongoTool.isToolAvailable(toolName)) {
            rdoUseBundled = new Button(composite, SWT.RADIO);
            rdoUseBundled.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
            rdoUseBundled.setText("Use the '" + toolName + "' executable bundled with MongoChef");
            rdoUseBundled.setSelection(ShellSource.BUNDLED.equals(location));
            rdoUseBundled.addSelectionListener(new BundledSelectListener(this));
        } else {
            rdoUseBundled = null;
        }
        
        Button rdoUseOnPath = new Button(composite, SWT.RADIO);
        rdoUseOnPath.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        rdoUseOnPath.setText("Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        rdoUseOnPath.setSelection(ShellSource.ON_PATH.equals(location));
        rdoUseOnPath.addSelectionListener(new OnPathSelectListener(this));
        
        // A null, empty or blank result is shown below as "cannot be found".
        String onPathPath = findExecutablePath();
        
        Label lblFoundPath = new Label(composite, SWT.NONE);
        lblFoundPath.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).indent(36, 0).create());
        lblFoundPath.setText(Strings.nullToEmpty(onPathPath).trim().isEmpty() ?
                "The '" + toolName + "' executable cannot be found." : "Found '" + onPathPath + "'");
        
        final Button rdoUserSpecified = new Button(composite, SWT.RADIO);
        rdoUserSpecified.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        rdoUserSpecified.setText("Use the following '" + toolName + "' executable:");
        rdoUserSpecified.setSelection(ShellSource.USER_SPECIFIED.equals(location));
        rdoUserSpecified.addSelectionListener(new UserPathSelectListener(this));
        
        final Text txtUserPath = new Text(composite, SWT.BORDER);
        txtUserPath.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(36, 0).create());
        // The text is set before the modify listener is added, so filling it in does not flip the
        // selection to user-specified.
        txtUserPath.setText(userPath);
        // Typing a path switches to the user-specified source and keeps userPath in step with the
        // field.
        txtUserPath.addModifyListener(event -> {
                    if (rdoUseBundled != null) {
                        rdoUseBundled.setSelection(false);
                    }
                    rdoUseOnPath.setSelection(false);
                    rdoUserSpecified.setSelection(true);
                    location = ShellSource.USER_SPECIFIED;
                    userPath = txtUserPath.getText();
        });
        
        ToolBar tbrBrowse = new ToolBar(composite, SWT.FLAT);
        tbrBrowse.setLayoutData(GridDataBuilder.fillDefaults().create());
        ToolItem btnBrowse = new ToolItem(tbrBrowse, SWT.PUSH);
        btnBrowse.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/folder_explore.png"));
        btnBrowse.addSelectionListener(
                new BrowseSelectListener(this, folder, rdoUseOnPath, rdoUserSpecified, txtUserPath));
        
        // The label is created without text and only when there is a description.
        // updateDescription must run after this to show it.
        if (!description.isEmpty()) {
	        descriptionLabel = new Label(composite, SWT.WRAP);
	        GridDataBuilder gridData = GridDataBuilder.fillDefaults().span(2, 1).indent(0, 5);
	        // Only on Linux does the description label take the extra vertical space.
	        if (Platform.isLinux()) {
	            gridData.grab(true, true);
	        }
	        descriptionLabel.setLayoutData(gridData.create());
        }
        
        return tabItem;
	}
	
	/**
	 * Store the new executable source and path.
	 */
	public void save() {
	    // The path is stored even when another source is chosen, so the user's last path is kept
	    // for later.
	    AppProperties.INSTANCE.setToolSource(toolName, location);
	    AppProperties.INSTANCE.setToolExecutablePath(toolName, userPath);
	}
}
