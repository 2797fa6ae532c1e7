/*
 * Offers --restoreDbUsersAndRoles only when the server supports it and the wizard reports multiple
 * collections, evaluating the wizard's current import type and selection on each call.
 */
package unnamed;

class RestoreUsersOption
  extends RestoreOption {
  final ImportWizard wizard;

  RestoreUsersOption(ImportWizard wizard, String option, String label, String description, boolean selected) {
    super(wizard, option, label, description, selected);
    this.wizard = wizard;
  }

  // Not offered together with oplog replay
  @Override
  public boolean isSupported() {
    return (super.isSupported()) && (this.wizard.hasMultipleCollections()) && (!this.wizard.oplogReplayOption.getSelected());
  }
}
