/*
 * An on/off mongorestore flag labelled "Label (--flag)"; isSupported stays false until the
 * wizard's server capabilities are set, then follows whether they support the flag.
 */
package unnamed;

public class RestoreOption
  extends ExportOption {
  final ImportWizard wizard;

  public RestoreOption(ImportWizard wizard, String option, String label, String description, boolean selected) {
    super(option, label + " (" + option + ")", description, selected);
    this.wizard = wizard;
  }

  @Override
  public boolean isSupported() {
    return (super.isSupported()) && (this.wizard.serverCapabilities != null) && (this.wizard.serverCapabilities.supportsOption(this.optionName));
  }
}
