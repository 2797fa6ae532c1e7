/*
 * A mongodump option that is offered only when the base checks pass and the wizard's current scope
 * is DATABASES.
 */
package unnamed;

public class DatabaseUsersOption extends MongodumpOption {
  final ExportWizard wizard;

  public DatabaseUsersOption(ExportWizard wizard, String key, String label, String description, boolean selected){
    super(wizard, key, label, description, selected);

    this.wizard = wizard;
  }

  @Override
  public boolean isSupported(){
    return super.isSupported() && wizard.getSelectedScope().equals(ExportMode.DATABASES);
  }
}
