/*
 * Offers --oplogLimit only when the base restore-limit checks pass and the wizard's oplog replay
 * option is currently selected.
 */
package unnamed;

class OplogLimitOption
  extends RestoreLimitOption {
  final ImportWizard wizard;

  OplogLimitOption(ImportWizard wizard, String option, String label, String description, boolean selected) {
    super(wizard, option, label, description, selected);
    this.wizard = wizard;
  }

  @Override
  public boolean isSupported() {
    return (super.isSupported()) && (this.wizard.oplogReplayOption.getSelected());
  }
}
