/*
 * A mongodump flag that the wizard's server capabilities must support.
 */
package unnamed;

public class MongodumpOption extends ExportOption {
  final ExportWizard wizard;

  public MongodumpOption(ExportWizard wizard, String key, String label, String description, boolean selected){
    super(key, label, description, selected);

    this.wizard = wizard;
  }

  @Override
  public boolean isSupported(){
    // While capabilities is null this returns false; otherwise supportsOption decides by
    // optionName.
    return super.isSupported() && wizard.capabilities != null && wizard.capabilities.supportsOption(optionName);
  }
}
