/*
 * Builds the single mongorestore work unit for a mongodump archive import from the archive page's
 * path and its optional database and collection. computeUnits turns these into command arguments,
 * and describe puts the archive path ahead of the inherited summary text.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

public class ArchiveImportPage2
  extends WorkUnitList {
  /**
   * Read once in the constructor, so later edits on the archive page are not reflected here.
   */
  protected final NamespaceEntry archiveEntry;
  final ImportWizard wizard;

  public ArchiveImportPage2(ImportWizard wizard) {
    super(wizard);
    this.wizard = wizard;
    this.archiveEntry = wizard.archivePage.buildOptions();
  }

  @Override
  public final ExportField getFormat() {
    return ExportField.BSON_ARCHIVE;
  }

  @Override
  protected List computeUnits() {
    List args = new ArrayList(this.units);

    args.add(new CommandArgument("--archive", this.archiveEntry.getPath().toString()));


    // Narrow the restore to the chosen database or collection, if any
    if (!Strings.isNullOrEmpty(this.archiveEntry.getDatabaseName())) {
      args.add(new CommandArgument("--db", this.archiveEntry.getDatabaseName()));

      if (!Strings.isNullOrEmpty(this.archiveEntry.getCollectionName())) {
        args.add(new CommandArgument("--collection", this.archiveEntry.getCollectionName()));
      } else {
        args.addAll(this.extraUnits);
      }
    } else {
      // With no database named, e.g. just path p, the arguments are the base units, then --archive
      // p, then extraUnits, then extraItems.
      args.addAll(this.extraUnits);
      args.addAll(this.extraItems);
    }

    return Collections.singletonList(new WorkUnit(this.wizard.serverCapabilities, args, this.archiveEntry.getPath()));
  }

  @Override
  public List getCollections() {
    // Logs a warning and fails when assertions are enabled; with them off it returns the
    // superclass list.
    Logger.warn(new IllegalStateException("not previewable"), "{0}", new Object[]{this});
    assert false;
    return super.getCollections();
  }

  @Override
  public void describe(StringBuilder builder) {
    builder.append("From mongodump archive:\n\t");
    builder.append(this.wizard.getBsonFilePath());
    builder.append("\n\n");
    super.describe(builder);
  }
}
