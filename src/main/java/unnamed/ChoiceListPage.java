/*
 * Wizard page with one button per ChoiceOption in a left column and, on the right, a wrapping
 * label with the selected option's description. Each button has two listeners. The first stores
 * the option's value in selectedValue and calls onSelectionChanged when its button becomes
 * selected. The second refreshes the description through ChoiceSelectionListener. The page counts
 * as valid only once some value is selected.
 */
package unnamed;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class ChoiceListPage extends BasePage
{
    private final int columns;
    private final int rows;
    protected Label descriptionLabel;
    protected final Collection<ChoiceOption> choices;
    protected Object selectedValue;

    public ChoiceListPage(final String title, final Collection<ChoiceOption> options, final int columns, final int rows) {
        super("", title, null);
        this.choices = options;
        // Clamped to at least 1, so the placeholder text below always has at least one line of one
        // character.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
    }

    @Override
    protected void createContent(final Composite parent) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayout(this.getLayoutBuilder().numColumns(2).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        final Object defaultValue = this.getDefaultValue();
        final Composite composite2 = new Composite(composite, 0);
        composite2.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).create());
        composite2.setLayoutData(LayoutDataBuilder.fillDefaults().align(1, 1).create());
        // The default option is found by identity (==) against getDefaultValue, not by equals. The
        // getSelection check means only a button that is now selected updates selectedValue; an
        // event from a button that went unselected changes nothing.
        this.choices.forEach(option -> option.createButton(composite2, defaultValue == option.getValue(), selectionEvent -> {
            if (option.getButton().getSelection()) {
                this.selectedValue = option.getValue();
                this.onSelectionChanged(this.selectedValue);
            }
        }));
        final Composite composite3 = new Composite(composite, 0);
        composite3.setLayout(LayoutBuilder.fillDefaults().margins(7, 7).create());
        composite3.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        (this.descriptionLabel = new Label(composite3, 64)).setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        // Placeholder text reserves the label's size before a description is shown
        final String text = StringUtils.repeat(StringUtils.repeat('A', this.columns) + "\n", this.rows);
        // Example: with columns 3 and rows 2 the placeholder is "AAA\nAAA\n".
        this.descriptionLabel.setText(text);
        // These listeners are added after descriptionLabel exists, so refresh cannot run before
        // the label is created; the listener still checks that the label is alive.
        this.choices.forEach(option -> option.getButton().addSelectionListener(new ChoiceSelectionListener(this)));
        // The first option whose button is both enabled and selected becomes the starting value,
        // so a preselected but disabled default does not count; the value is null if no option
        // qualifies.
        this.selectedValue = this.choices.stream().filter(option -> option.getButton().isEnabled()).filter(option -> option.getButton().getSelection()).map(ChoiceOption::getValue).findFirst().orElse(null);
    }

    /**
     * Matches by equals; with no match nothing changes and the previous selection is returned.
     * Buttons are set from code, which fires no selection listener, so onSelectionChanged is not
     * called here.
     */
    protected Object selectValue(final Object value) {
        final ChoiceOption match = this.choices.stream().filter(option -> option.getValue().equals(value)).findAny().orElse(null);
        if (match != null) {
            this.choices.forEach(option -> option.getButton().setSelection(option == match));
            this.selectedValue = match.getValue();
        }
        return this.selectedValue;
    }

    public Object getSelectedValue() {
        return this.selectedValue;
    }

    protected abstract Object getDefaultValue();

    protected void onSelectionChanged(final Object selectedValue) {
    }

    protected void updateDescription() {
        // Shows the description of the first selected button's option, or "Please select" when
        // none is selected.
        this.descriptionLabel.setText(this.choices.stream().filter(option -> option.getButton().getSelection()).map(ChoiceOption::getDescription).findFirst().orElse("Please select"));
    }

    @Override
    public void refresh() {
        this.updateDescription();
        super.refresh();
    }

    @Override
    public String getValidationError() {
        return (this.getSelectedValue() == null) ? "Please make a selection" : super.getValidationError();
    }
}
