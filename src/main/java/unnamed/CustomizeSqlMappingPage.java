/*
 * Hosts a SqlMappingPanel built over the shared export settings; the page counts as complete once
 * its content exists, and refresh forwards to that panel, so createContent must run first.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

public class CustomizeSqlMappingPage extends BasePage {
  private final ExportSettings settings;
  private SqlMappingPanel sqlMappingPanel;

  public CustomizeSqlMappingPage(ExportSettings settings) {
    super("Customize SQL Mapping");
    this.settings = settings;
    setTitle("Customize SQL Mapping");
  }

  @Override
  protected void createContent(Composite composite) {
    sqlMappingPanel = new SqlMappingPanel(composite, settings);

    setPageComplete(true);
  }

  @Override
  public void refresh() {
    sqlMappingPanel.refresh();
  }

}
