/*
 * Offers --oplogReplay only when the server supports it and the wizard reports a full restore,
 * re-checking the wizard's current state on every call.
 */
package unnamed;

class OplogReplayOption
  extends RestoreOption {
  final ImportWizard wizard;

  OplogReplayOption(ImportWizard wizard, String option, String label, String description, boolean selected) {
    super(wizard, option, label, description, selected);
    this.wizard = wizard;
  }

  // Not offered together with restoring users and roles
  @Override
  public boolean isSupported() {
    return (super.isSupported()) && (this.wizard.isFullRestore()) && (!this.wizard.restoreUsersOption.getSelected());
  }
}
