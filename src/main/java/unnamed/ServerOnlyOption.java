/*
 * mongodump option that counts as supported only when the base support check passes and the
 * wizard's selected scope is the whole server.
 */
package unnamed;

public class ServerOnlyOption extends MongodumpOption {

    final ExportWizard wizard;

    public ServerOnlyOption(ExportWizard wizard, String attributeName, String label, String tip, boolean reverse) {
        super(wizard, attributeName, label, tip, reverse);

        this.wizard = wizard;

    }

    /**
     * @see MongodumpOption#isSupported()
     */
    @Override
    public boolean isSupported() {
        return super.isSupported() && wizard.getSelectedScope().equals(ExportMode.SERVER);
    }
}
