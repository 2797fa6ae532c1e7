/*
 * A mongorestore option that takes a value; its label gets the flag appended, as "Label (--flag)",
 * and it is offered only once server capabilities exist and support the flag.
 */
package unnamed;

public class RestoreLimitOption
  extends ToggleOptionWithArg {
  final ImportWizard wizard;

  public RestoreLimitOption(ImportWizard wizard, String option, String label, String description, boolean selected) {
    super(option, label + " (" + option + ")", description, selected);
    this.wizard = wizard;
  }

  @Override
  public boolean isSupported() {
    return (super.isSupported()) && (this.wizard.serverCapabilities != null) && (this.wizard.serverCapabilities.supportsOption(this.optionName));
  }
}
