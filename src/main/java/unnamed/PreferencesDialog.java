/*
 * Builds a tabbed preferences window with General, one tab per external tool, Legacy UUID,
 * Background and Online. Every widget is filled from AppProperties.INSTANCE, and values are
 * written back only when OK is pressed. createDialogArea creates the tabs, and afterCreate fills
 * the values that need finished widgets and may select a tool tab. okPressed commits the theme
 * preview, then runs the apply steps in a fixed order and stops at the first one returning false,
 * which keeps the window open. It saves and closes only when all steps pass. showPreferences
 * reuses an already open dialog through the static instance and reports isChanged to its callback.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.LinkedHashMap;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Dialog for editing the application preferences.
 */
public class PreferencesDialog extends BaseDialog {

    /**
     * Overriding with a plain super call declares the method in this package, which makes
     * getButton callable from the other classes in package unnamed.
     */
    @Override
    protected Button getButton(int index) {
        return super.getButton(index);
    }

    /**
     * Insertion order is kept, so the tool tabs appear in the order the constructor puts them. The
     * UtilityKind keys let afterCreate look up the tab matching initialSection.
     */
    private final LinkedHashMap<UtilityKind, ExecutableTab> toolInfos = new LinkedHashMap<>();
    /**
     * These strings are both the displayed labels and the values stored in AppProperties.
     * createGeneralTab matches the stored string against them, and applyGeneral stores the combo
     * text verbatim. A stored value that matches no entry therefore shows index 0.
     */
    private static final String[] TIME_ZONES = {
            "Local Time Zone",
            "-12:00",
            "-11:00",
            "-10:00",
            "-09:30",
            "-09:00",
            "-08:00",
            "-07:00",
            "-06:00",
            "-05:00",
            "-04:30",
            "-04:00",
            "-03:30",
            "-03:00",
            "-02:00",
            "-01:00",
            "UTC",
            "+01:00",
            "+02:00",
            "+03:00",
            "+03:30",
            "+04:00",
            "+04:30",
            "+05:00",
            "+05:30",
            "+05:45",
            "+06:00",
            "+06:30",
            "+07:00",
            "+08:00",
            "+08:45",
            "+09:00",
            "+09:30",
            "+10:00",
            "+10:30",
            "+11:00",
            "+11:30",
            "+12:00",
            "+12:45",
            "+13:00",
            "+14:00"};

    Text maxParallelField;

    private TabItem backgroundTab;

    private Label backgroundHint;

    /**
     * Inclusive upper bound for the Background tab value. It is used both by the check in
     * applyBackgroundPrefs and in the hint text.
     */
    private static final int MAX_PARALLEL_OPS = 25;

    protected Combo timeZoneCombo;
    protected Combo dateFormatCombo;
    private Combo idTypeCombo;
    /**
     * Null until the user picks a font through FontChooserListener, which assigns it directly.
     * applyGeneral persists the font only when it is non-null.
     */
    FontData editorFont;
    private final LicenseType2 licenseType;

    private TabFolder tabFolder;
    private TabItem generalTab;
    protected Text initialPageSizeField;
    private Combo uuidEncodingCombo;
    private Button checkUpdatesButton;
    private Button notifyUpdatesButton;
    Button richContentButton;


    private Button extraButton;

    /**
     * Section to show first. Each tab builder compares it and selects its own tab, and afterCreate
     * may then select a tool tab instead.
     */
    private UtilityKind initialSection;

    /**
     * These start null. applyGeneral writes the tree-icon, table-icon, auto-expand, multiple-tabs
     * and show-database settings only when their checkbox is non-null.
     */
    private Button showTreeIconsButton = null;
    private Button showTableIconsButton = null;
    private Button darkThemeButton = null;
    private Button autoExpandButton = null;
    private Button multipleTabsButton = null;
    private Button showDatabaseButton;
    private Button welcomeButton = null;

    /**
     * applyGeneral sets this to true when the date time zone or the date display format differs
     * from the stored value. showPreferences passes it to its callback.
     */
    private boolean changed = false;

    /**
     * Non-null only while showPreferences has a dialog open, so a second call activates that shell
     * instead of creating another dialog.
     */
    private static PreferencesDialog instance;


    /**
     * Only stores state and registers the tool tabs. No widget exists yet, because
     * createDialogArea builds them once open is called, and it relies on toolInfos already being
     * filled.
     */
    public PreferencesDialog(Shell parentShell, LicenseType2 licenseType, UtilityKind section) {
        super(parentShell);

        this.initialSection = section;

        this.licenseType = licenseType;

        toolInfos.put(UtilityKind.MEGA_SHELL, new ExecutableTab("IntelliShell", "mongo", "IntelliShell requires access to a 'mongo' shell executable in order to operate. The shell executable is called 'mongo' on Mac and Linux systems or 'mongo.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n"));
        toolInfos.put(UtilityKind.MONGODUMP, new ExecutableTab("mongodump", "Exporting to BSON format requires access to 'mongodump' executable in order to operate. The executable is called 'mongodump' on Mac and Linux systems or 'mongodump.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n"));
        toolInfos.put(UtilityKind.MONGORESTORE, new ExecutableTab("mongorestore", "Importing from a BSON format requires access to 'mongorestore' executable in order to operate. The executable is called 'mongorestore' on Mac and Linux systems or 'mongorestore.exe' on Windows systems, and can be found in the 'bin' directory of your local MongoDB installation.\n"));
    }


    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
        shell.setMinimumSize(WidgetUtils.scaleX(400), WidgetUtils.scaleY(200));
    }

    /**
     * Replaces the default buttons with just OK and Cancel, which route to okPressed and
     * cancelPressed.
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "OK", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        this.tabFolder = new TabFolder(container, SWT.NONE);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Tabs appear in this call order. A builder whose section equals initialSection selects
        // its own tab, and afterCreate can override that for tool sections.
        createGeneralTab(tabFolder);
        addToolInfoTabs(tabFolder);

        createUuidTab(tabFolder);

        createBackgroundTab(tabFolder);

        createOnlineTab(tabFolder);

        return container;
    }


    private void createGeneralTab(final TabFolder tabFolder) {
        this.generalTab = new TabItem(tabFolder, SWT.NONE);
        generalTab.setText("General");

        final Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).create());
        generalTab.setControl(container);

        final Label initialSizeLabel = new Label(container, SWT.NONE);
        initialSizeLabel.setText("Initial page size when showing\nresult documents:");

        initialPageSizeField = new Text(container, SWT.BORDER);
        initialPageSizeField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        if (UtilityKind.GENERAL.equals(initialSection)) {
            tabFolder.setSelection(generalTab);
        }

        final Label timeZoneLabel = new Label(container, SWT.NONE);
        timeZoneLabel.setText("Local time zone to display date values in:");

        timeZoneCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        timeZoneCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());

        for (String timeZone : TIME_ZONES) {
            timeZoneCombo.add(timeZone);
        }
        // Index 0 is selected first so that a stored zone missing from TIME_ZONES falls back to
        // the local-time entry. For a stored "UTC", the loop moves the selection to index 16 and
        // stops.
        timeZoneCombo.select(0);

        for (int i = 0; i < TIME_ZONES.length; ++i) {
            if (AppProperties.INSTANCE.getDateDisplayTz().equals(TIME_ZONES[i])) {
                timeZoneCombo.select(i);
                break;
            }
        }

        new Label(container, SWT.NONE).setText("Format to display date values in:");

        dateFormatCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        dateFormatCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        dateFormatCombo.add("ISO Date Format");
        dateFormatCombo.add("Default Locale");
        // Item 0 is ISO and item 1 is the locale format. applyGeneral maps the indices back the
        // same way, so the two add calls and both mappings must change together.
        if (AppProperties.INSTANCE.getDateDisplayFormat() == LocaleOption.CURRENT_LOCALE) {
            dateFormatCombo.select(1);
        } else {
            dateFormatCombo.select(0);
        }

        new Label(container, SWT.NONE).setText("Default type for auto-generated document _id:");
        idTypeCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        idTypeCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        // Positions 0 to 4 are the UuidMode mapping used by the switch below and by applyGeneral.
        // Inserting or reordering an item changes which mode each position stands for.
        idTypeCombo.add("None/Empty Document (I will enter the _id myself)");
        idTypeCombo.add("ObjectID");
        idTypeCombo.add("UUID");
        idTypeCombo.add("String of ObjectID");
        idTypeCombo.add("String of UUID");

        // An unrecognised mode shows item 0, the None entry.
        switch (AppProperties.INSTANCE.getDefaultIdType()) {
            case NONE: {
                idTypeCombo.select(0);
                break;
            }
            case OBJECT_ID: {
                idTypeCombo.select(1);
                break;
            }
            case UUID: {
                idTypeCombo.select(2);
                break;
            }
            case STRING_OBJECT_ID: {
                idTypeCombo.select(3);
                break;
            }
            case STRING_UUID: {
                idTypeCombo.select(4);
                break;
            }
            default: {
                idTypeCombo.select(0);
                break;
            }
        }

        new Label(container, SWT.NONE).setText("Editor font:");

        final Button fontButton = new Button(container, SWT.PUSH);
        fontButton.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        // The first FontData of the editor font now in use labels the button. It is also the
        // picker's fallback until the user chooses another font.
        final FontData font = FontManager.getFont(FontKey.EDITOR_FONT, getShell().getDisplay()).getFontData()[0];
        updateFontButton(font, fontButton);
        fontButton.addSelectionListener(new FontChooserListener(this, font, fontButton));

        final Composite optionsComposite = new Composite(container, SWT.NONE);
        optionsComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());
        // Two equal columns, so the checkboxes fill row by row: tree icons beside auto-expand,
        // table icons beside multiple tabs, show-database beside rich content, and dark theme
        // alone on the last row.
        optionsComposite.setLayout(GridLayoutBuilder.swtDefaults().equalWidth(true).spacing(0, 0).extendedMargins(0, 0, 0, 0).numColumns(2).create());

        showTreeIconsButton = new Button(optionsComposite, SWT.CHECK);
        showTreeIconsButton.setText("Show type icons in tree view");
        showTreeIconsButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        showTreeIconsButton.setSelection(AppProperties.INSTANCE.isShowTypeIconsTreeView());

        autoExpandButton = new Button(optionsComposite, SWT.CHECK);
        autoExpandButton.setText("Auto-expand first document in tree view");
        autoExpandButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        autoExpandButton.setSelection(AppProperties.INSTANCE.isAutoExpandFirstDoc());

        showTableIconsButton = new Button(optionsComposite, SWT.CHECK);
        showTableIconsButton.setText("Show type icons in table view");
        showTableIconsButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        showTableIconsButton.setSelection(AppProperties.INSTANCE.isShowTypeIconsTableView());

        multipleTabsButton = new Button(optionsComposite, SWT.CHECK);
        multipleTabsButton.setText("Allow multiple tabs per collection");
        multipleTabsButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        multipleTabsButton.setSelection(AppProperties.INSTANCE.isAllowMultipleCollectionTabs());

        showDatabaseButton = new Button(optionsComposite, SWT.CHECK);
        showDatabaseButton.setText("Show database in collection tabs");
        showDatabaseButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        showDatabaseButton.setSelection(AppProperties.INSTANCE.isShowDbInCollectionsTab());

        richContentButton = new Button(optionsComposite, SWT.CHECK);
        richContentButton.setText("Enable rich content");
        richContentButton.setToolTipText("When checked, you can use advanced features like schema explorer, server status charts, etc. This is not supported on all machines.");
        richContentButton.setSelection(AppProperties.INSTANCE.isJavaFxEnabled());
        richContentButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).create());
        richContentButton.addSelectionListener(new RichContentListener(this));

        darkThemeButton = new Button(optionsComposite, SWT.CHECK);
        darkThemeButton.setText("Enable dark editor theme");
        darkThemeButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        // Checked when any theme color is stored, whatever its value.
        darkThemeButton.setSelection(AppProperties.INSTANCE.getThemeColor().isPresent());
        darkThemeButton.addSelectionListener(new DarkThemeListener(this));

    }

    private void addToolInfoTabs(final TabFolder tabFolder) {
        // Each ExecutableTab builds its own tab, in map order.
        toolInfos.values().forEach(tab -> tab.createTab(tabFolder));
    }


    /**
     * The label is the name, the bracketed style and the height, so a bold 11-point font named
     * Mono gives "Mono (Bold) - 11". A style value outside the four cases leaves the suffix empty.
     * The method is package-visible so FontChooserListener can relabel the button after a pick.
     */
    final void updateFontButton(final FontData font, final Button fontButton) {
        String suffix = "";
        switch (font.getStyle()) {
            case SWT.NORMAL: {
                suffix = "(Regular)";
                break;
            }
            case SWT.BOLD: {
                suffix = "(Bold)";
                break;
            }
            case SWT.ITALIC: {
                suffix = "(Italic)";
                break;
            }
            case SWT.BOLD | SWT.ITALIC: {
                suffix = "(Bold Italic)";
                break;
            }
        }

        fontButton.setText(font.getName() + " " + suffix + " - " + font.getHeight());
    }

    /**
     * Validates the page size first and returns false, before writing anything, if it fails.
     * Otherwise it writes every General-tab control to AppProperties and returns true.
     */
    private boolean applyGeneral() {
        int newSize = -1;
        try {
            newSize = Integer.parseInt(initialPageSizeField.getText());
        } catch (NumberFormatException ignored) {
        }

        // A parse failure leaves newSize at -1. Empty, non-numeric and overflowing input therefore
        // hit the same error as 0 or a negative number: "abc" gives -1 and an error, while "50" is
        // stored as 50.
        if (newSize <= 0) {
            tabFolder.setSelection(generalTab);
            // nullToEmpty guards the message against a null text. Input that is empty after
            // trimming is reported as "empty"; otherwise the text is quoted.
            final String text = Strings.nullToEmpty(initialPageSizeField.getText()).trim();
            MessageDialog.openError(getShell(), "Invalid Collection View Preferences",
                    "The initial number of documents to load when opening a connection must be 1 or more. Currently, it's "
                            + (text.isEmpty() ? "empty" : "'" + text + "'") + ".");
            return false;
        }

        AppProperties.INSTANCE.setInitNumDocsInDocsView(newSize);
        if (showTreeIconsButton != null) {
            AppProperties.INSTANCE.setShowTypeIconsTreeView(showTreeIconsButton.getSelection());
        }
        if (showTableIconsButton != null) {
            AppProperties.INSTANCE.setShowTypeIconsTableView(showTableIconsButton.getSelection());
        }
        if (autoExpandButton != null) {
            AppProperties.INSTANCE.setAutoExpandFirstDoc(autoExpandButton.getSelection());
        }
        if (multipleTabsButton != null) {
            AppProperties.INSTANCE.setAllowMultipleCollectionTabs(multipleTabsButton.getSelection());
        }
        if (showDatabaseButton != null) {
            AppProperties.INSTANCE.setShowDbInCollectionsTab(showDatabaseButton.getSelection());
        }
        if (richContentButton != null) {
            AppProperties.INSTANCE.setJavaFxEnabled(richContentButton.getSelection());
        }

        // This comparison must run before the setter below overwrites the stored zone. Because it
        // assigns rather than adds, it also resets any value left by an earlier OK attempt.
        changed = !AppProperties.INSTANCE.getDateDisplayTz().equals(timeZoneCombo.getText());
        AppProperties.INSTANCE.setDateDisplayTz(timeZoneCombo.getText());

        // Captured before the format is overwritten, so the check after the id-type switch can
        // tell whether it changed. That check can only set changed to true.
        final LocaleOption current = AppProperties.INSTANCE.getDateDisplayFormat();
        if (dateFormatCombo.getSelectionIndex() == 0) {
            AppProperties.INSTANCE.setDateDisplayFormat(LocaleOption.ISO);
        } else {
            AppProperties.INSTANCE.setDateDisplayFormat(LocaleOption.CURRENT_LOCALE);
        }

        // Maps combo positions back to UuidMode in the same order as createGeneralTab. No
        // selection (-1) or any other unknown index stores NONE.
        switch (idTypeCombo.getSelectionIndex()) {
            case 0: {
                AppProperties.INSTANCE.setDefaultIdType(UuidMode.NONE);
                break;
            }
            case 1: {
                AppProperties.INSTANCE.setDefaultIdType(UuidMode.OBJECT_ID);
                break;
            }
            case 2: {
                AppProperties.INSTANCE.setDefaultIdType(UuidMode.UUID);
                break;
            }
            case 3: {
                AppProperties.INSTANCE.setDefaultIdType(UuidMode.STRING_OBJECT_ID);
                break;
            }
            case 4: {
                AppProperties.INSTANCE.setDefaultIdType(UuidMode.STRING_UUID);
                break;
            }
            default: {
                AppProperties.INSTANCE.setDefaultIdType(UuidMode.NONE);
                break;
            }
        }

        if (AppProperties.INSTANCE.getDateDisplayFormat() != current) {
            changed = true;
        }

        // Runs only when a font was picked in this dialog session. The font is pushed to
        // FontManager, and its name, style and height are stored separately.
        if (editorFont != null) {
            FontManager.setFont(FontKey.EDITOR_FONT, editorFont);
            AppProperties.INSTANCE.setEditorFontName(editorFont.getName());
            AppProperties.INSTANCE.setEditorFontStyle(editorFont.getStyle());
            AppProperties.INSTANCE.setEditorFontHeight(editorFont.getHeight());
        }

        // Writes a fixed color when the dark theme box is checked and null otherwise. okPressed
        // calls this method after its own setThemeColor, so this is the value that remains.
        AppProperties.INSTANCE.setThemeColor(darkThemeButton.getSelection() ? new RGB(64, 64, 64) : null);

        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Every tool tab saves itself. Nothing is validated here, so this step never stops the OK
     * sequence.
     */
    private boolean applyToolInfos() {
        toolInfos.values().forEach(ExecutableTab::save);
        return true;
    }


    private void createUuidTab(final TabFolder tabFolder) {
        final TabItem uuidTab = new TabItem(tabFolder, SWT.NONE);
        uuidTab.setText("Legacy UUID");

        final Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).margins(10, 10).spacing(10, 10).create());
        uuidTab.setControl(container);

        final Label uuidEncodingLabel = new Label(container, SWT.NONE);
        uuidEncodingLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());
        uuidEncodingLabel.setText("Legacy UUID (0x03) Encoding:");

        uuidEncodingCombo = new Combo(container, SWT.READ_ONLY);
        uuidEncodingCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        // Each encoding is kept as widget data under its index as a string, for example "2" for
        // the third item. This lets applyUuidEncoding get the enum back from the selection index
        // without parsing the label.
        for (final UuidEncoding encoding : UuidEncoding.values()) {
            final int idx = uuidEncodingCombo.getItemCount();

            uuidEncodingCombo.add(encoding.toString());
            // the encoding is stored under its item index
            uuidEncodingCombo.setData("" + idx, encoding);

            // If the stored encoding matches none of the values, the combo is left with no
            // selection.
            if (AppProperties.INSTANCE.getEncodingUuid().equals(encoding)) {
                uuidEncodingCombo.select(idx);
            }
        }

        if (UtilityKind.LEGACY_UUID.equals(initialSection)) {
            tabFolder.setSelection(uuidTab);
        }

        LayoutFactory.createDescriptionLabel(container,
                "Legacy .NET / C# Encoding:\nThe default encoding used by the .NET/C# driver. MongoChef will read, store and display the UUID the same way a .NET application would do.\n\n"
                        + "Legacy Java Encoding:\nThe default encoding used by the Java driver. MongoChef will read, store and display the UUID the same way a Java application would do.\n\n"
                        + "Legacy Python Encoding:\nThe default encoding used by the Python driver. MongoChef will read, store and display the UUID the same way a Python application would do.\n\n"
                        + "No Encoding / Raw Data:\nNo conversion is being performed, the data is read, stored and displayed in the existing byte order.", 400);

        final Link bestPracticesLink = new Link(container, SWT.WRAP);
        bestPracticesLink.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.END).span(3, 1).grab(true, true).create());
        bestPracticesLink.setText("<a href=\"http://blog.example/post/100751830478/best-practices-for-uuid-data-in-your-mongodb?utm_source=PropTabLUUID&utm_medium=app&utm_campaign=inapp\">Best Practices for UUID Data in Your MongoDB Database (blog.example)</a>");
        bestPracticesLink.addSelectionListener(new LinkListener(this));
    }

    private boolean applyUuidEncoding() {
        // The key is rebuilt from the selection index exactly as createUuidTab stored it. When
        // nothing is found, the problem is only logged and true is still returned, so OK
        // continues.
        final Object dataObj = uuidEncodingCombo.getData("" + uuidEncodingCombo.getSelectionIndex());
        if (null != dataObj) {
            AppProperties.INSTANCE.setEncodingUuid((UuidEncoding) dataObj);
        } else {
            Logger.error("Unexpected data, no EncodingLUUID cached for {0}", uuidEncodingCombo.getItem(uuidEncodingCombo.getSelectionIndex()));
        }

        return true;
    }

    private void createOnlineTab(TabFolder tabFolder) {
        final TabItem onlineTab = new TabItem(tabFolder, SWT.NONE);
        onlineTab.setText("Online");

        final Composite container = new Composite(tabFolder, SWT.NONE);
        onlineTab.setControl(container);
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        // Only the commercial and non-commercial license types get an update checkbox. For any
        // other type neither button is created, and the switch in applyOnlinePrefs skips them in
        // the same way.
        switch (licenseType) {
            case CommercialLicenseUser: {
                checkUpdatesButton = new Button(container, SWT.CHECK);
                checkUpdatesButton.setText("Check for new updates");
                checkUpdatesButton.setToolTipText("When checked, we'll check for new releases of this tool periodically.");
                checkUpdatesButton.setSelection(AppProperties.INSTANCE.isCheckForUpdatesCommercial());
                checkUpdatesButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).create());
                break;
            }
            case NonCommercialLicenseUser: {
                notifyUpdatesButton = new Button(container, SWT.CHECK);
                notifyUpdatesButton.setText("Notify me about new updates");
                notifyUpdatesButton.setToolTipText("When checked, we'll let you know about new releases of this tool.");
                notifyUpdatesButton.setSelection(AppProperties.INSTANCE.isCheckForUpdates());
                notifyUpdatesButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).create());
                break;
            }
        }

        welcomeButton = new Button(container, SWT.CHECK);
        welcomeButton.setText("Show 'Welcome' page when " + AppPaths.getName() + " starts");
        welcomeButton.setSelection(AppProperties.INSTANCE.isWelcomePageEnabled());
        welcomeButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).create());

        if (LicenseType2.CommercialLicenseUser == licenseType) {
            richContentButton = new Button(container, SWT.CHECK);
            richContentButton.setText("Enable rich-content");
            richContentButton.setToolTipText("When checked, you can use advanced features like schema explorer, server status charts, etc. This is not supported on all machines.");
            richContentButton.setSelection(AppProperties.INSTANCE.isJavaFxEnabled());
            richContentButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).create());
            richContentButton.addSelectionListener(new RichContentOnlineListener(this));
        }

        if (UtilityKind.UPDATES.equals(initialSection)) {
            tabFolder.setSelection(onlineTab);
        }
    }


    private void createBackgroundTab(TabFolder tabFolder) {
        this.backgroundTab = new TabItem(tabFolder, SWT.NONE);
        backgroundTab.setText("Background");

        final Composite container = new Composite(tabFolder, SWT.NONE);
        backgroundTab.setControl(container);
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        final Label maxLabel = new Label(container, SWT.NONE);
        maxLabel.setText("Maximum number of parallel background operations:");

        maxParallelField = new Text(container, SWT.BORDER);
        maxParallelField.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
        // Seeded with the stored value. The hint label below gets its text only in afterCreate.
        maxParallelField.setText(String.valueOf(AppProperties.INSTANCE.getMaxNumberBackOps()));
        maxParallelField.addFocusListener(new BackgroundFocusListener(this));

        backgroundHint = new Label(container, SWT.WRAP);
        backgroundHint.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).grab(true, false).create());
    }

    /**
     * Both update flags receive the same checkbox value, whichever license applies. This step
     * always returns true.
     */
    private boolean applyOnlinePrefs() {
        AppProperties.INSTANCE.setWelcomePageEnabled(welcomeButton.getSelection());

        switch (licenseType) {
            case CommercialLicenseUser: {
                AppProperties.INSTANCE.setCheckForUpdatesCommercial(checkUpdatesButton.getSelection());
                AppProperties.INSTANCE.setCheckForUpdates(checkUpdatesButton.getSelection());
                break;
            }
            case NonCommercialLicenseUser: {
                AppProperties.INSTANCE.setCheckForUpdates(notifyUpdatesButton.getSelection());
                AppProperties.INSTANCE.setCheckForUpdatesCommercial(notifyUpdatesButton.getSelection());
                break;
            }
        }

        return true;
    }


    /**
     * Rejects two cases: non-numeric input, and a value outside 1 to MAX_PARALLEL_OPS. Each brings
     * the Background tab forward, focuses the field and returns false, which keeps the dialog
     * open. For example, "30" is rejected and "5" is stored.
     */
    private boolean applyBackgroundPrefs() {
        final int newValue;
        try {
            newValue = Integer.parseInt(maxParallelField.getText());
        } catch (NumberFormatException e) {
            MessageDialog.openInformation(getShell(), "Background", "Please specify a valid number of parallel background operations.");
            tabFolder.setSelection(backgroundTab);
            maxParallelField.setFocus();
            return false;
        }

        if ((newValue < 1) || (newValue > MAX_PARALLEL_OPS)) {
            MessageDialog.openInformation(getShell(), "Background", "Please specify a number of parallel background operations between 1 and " + MAX_PARALLEL_OPS + ".");
            tabFolder.setSelection(backgroundTab);
            maxParallelField.setFocus();
            return false;
        }

        AppProperties.INSTANCE.setMaxNumberBackOps(newValue);

        return true;
    }

    /**
     * Fills values that need the widgets built by createDialogArea: the page size text, the tool
     * tab descriptions, the tool tab to select and the hint text. A tool section's tab selected
     * here overrides any selection made while the tabs were built. A section that is not a tool
     * kind finds no map entry and changes nothing.
     */
    @Override
    protected void afterCreate() {
        // The page size field is filled here rather than in createGeneralTab. applyGeneral reads
        // it back and rejects anything that is not a positive integer.
        initialPageSizeField.setText(String.valueOf(AppProperties.INSTANCE.getInitNumDocsInDocsView()));

        toolInfos.values().forEach(ExecutableTab::updateDescription);

        final ExecutableTab tab = toolInfos.get(initialSection);
        if (tab != null) {
            tabFolder.setSelection(tab.getTabItem());
        }

        if (backgroundHint != null) {
            backgroundHint.setText("You can specify a number between 1 to " + MAX_PARALLEL_OPS + ". This will determine the maximum number of background operations that can be running in parallel at any given time.\n" +
                    "For example, if you specify 5 here and you export 10 collections at once, the first 5 exports will start in parallel (provided no other previous operations are running), and the other 5 are queued and will wait for the next available slot.\n\n" +
                    "You will need to restart MongoChef for your changes to take effect.");
        }
    }


    /**
     * Tells ThemePreview to cancel before the dialog closes. No AppProperties value is written on
     * this path.
     */
    @Override
    protected void cancelPressed() {
        ThemePreview.cancel();

        super.cancelPressed();
    }

    /**
     * The preview color is read before finish is called and is stored first. The apply steps then
     * run in this order and stop at the first false, leaving the dialog open. Values written by
     * earlier steps stay set in AppProperties, but save and the closing super call happen only
     * once every step returns true.
     */
    @Override
    protected void okPressed() {
        final RGB themeColor = ThemePreview.getColor();
        ThemePreview.finish();

        AppProperties.INSTANCE.setThemeColor(themeColor);

        if (!applyGeneral()) {
            return;
        }

        if (!applyToolInfos()) {
            return;
        }

        if (!applyUuidEncoding()) {
            return;
        }

        if (!applyBackgroundPrefs()) {
            return;
        }

        if (!applyOnlinePrefs()) {
            return;
        }

        AppProperties.INSTANCE.save();
        super.okPressed();

    }

    /**
     * If a preferences dialog is already open, it is brought to the front and the call returns
     * without invoking the callback. The callback also never runs on Cancel or when WidgetUtils
     * reports the shell as blocked. On OK it receives isChanged.
     */
    public static void showPreferences(Shell shell, UtilityKind section, LicenseType2 licenseType, Consumer<Boolean> preferencesCallback) {
        if (instance != null) {
            instance.getShell().setActive();
            return;
        }

        if (WidgetUtils.isBlocked(shell)) {
            return;
        }

        boolean changed = false;
        instance = new PreferencesDialog(shell, licenseType, section);
        try {
            if (instance.open() == Window.OK) {
                changed = instance.isChanged();
            } else {
                return;
            }
        } finally {
            // Cleared in finally, so that a Cancel return or an exception from open still lets the
            // next call create a dialog.
            instance = null;
        }

        preferencesCallback.accept(changed);
    }
}
