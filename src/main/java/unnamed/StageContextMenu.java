/*
 * Rebuilds the pipeline editor's context menu each time it opens, so labels and enabled states
 * follow the current stage selection and editor state. menuShown disposes the old items, reads the
 * selected stage once, and appends groups split by separators: running and result tabs, stage
 * editing, copy and paste, query preview, open and save, and view creation in view mode. Each
 * action is a listener built from this menu object, plus the selected stage where the action needs
 * one.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class StageContextMenu extends MenuAdapter {
    final AggregationComposite pipelineEditor;
    final Menu menu;
    final CTabFolder tabFolder;

    StageContextMenu(final AggregationComposite pipelineEditor, final Menu menu, final CTabFolder tabFolder) {
        this.pipelineEditor = pipelineEditor;
        this.menu = menu;
        this.tabFolder = tabFolder;
    }

    @Override
    public void menuShown(final MenuEvent event) {
        // menuShown runs on every opening, so without disposing the old items each opening would
        // append another copy of every item.
        final MenuItem items[] = menu.getItems();
        for (final MenuItem i2 : items) {
            i2.dispose();
        }
        // May be null when no stage is selected; the stage-specific items below are then disabled
        // or left out.
        final PipelineStage selected = pipelineEditor.getSelectedStage();
        final MenuItem i0 = new ActionMenuItem(menu, SWT.NONE);
        i0.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        i0.setText("&Execute Full Pipeline");
        i0.setAccelerator(SWT.F5);
        i0.setEnabled(true);
        // Execute reuses the editor's executeListener rather than a new listener per opening.
        i0.addSelectionListener(pipelineEditor.executeListener);
        final MenuItem i8 = new ActionMenuItem(menu, SWT.NONE);
        i8.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
        i8.setText("Show Input &To This Stage");
        i8.setAccelerator(SWT.F6);
        // The input and output items are never disabled here, so their listeners receive whatever
        // selected holds, including null.
        i8.addSelectionListener(new EditItemListener(this, selected));
        final MenuItem i7 = new ActionMenuItem(menu, SWT.NONE);
        i7.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
        i7.setText("Show Output &From This Stage");
        i7.setAccelerator(SWT.F7);
        i7.addSelectionListener(new ApplyItemListener(this, selected));
        final MenuItem i9 = new ActionMenuItem(menu, SWT.NONE);
        i9.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
        i9.setText("&Clear Result Tabs");
        // Clearing is offered only while the results folder holds at least one tab.
        i9.setEnabled(pipelineEditor.resultsFolder.getItemCount() > 0);
        i9.addSelectionListener(new SaveItemListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem i6 = new ActionMenuItem(menu, SWT.NONE);
        i6.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
        i6.setText("&Add New Stage");
        i6.setEnabled(true);
        // Adding a stage at the end needs no selection, unlike the before and after variants that
        // follow.
        i6.addSelectionListener(new GotoListener(this));
        final ActionMenuItem i5 = new ActionMenuItem(menu, SWT.NONE);
        i5.clearImage();
        i5.setText("Add New Stage &Before Selected Stage");
        i5.setEnabled(selected != null);
        i5.addSelectionListener(new PreviousItemListener(this, selected));
        final ActionMenuItem i4 = new ActionMenuItem(menu, SWT.NONE);
        i4.clearImage();
        i4.setText("Add New Stage A&fter Selected Stage");
        i4.setEnabled(selected != null);
        i4.addSelectionListener(new ForwardItemListener(this, selected));
        final MenuItem i1 = new ActionMenuItem(menu, SWT.NONE);
        i1.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_gt.png"));
        i1.setText("&Edit Selected Stage");
        i1.setEnabled(selected != null);
        i1.addSelectionListener(new SelectItemListener(this, selected));
        // At most one of Include or Exclude is added, chosen by the selected stage's enabled flag;
        // with no selection neither appears, so the item count varies between openings.
        if ((selected != null) && !selected.enabled) {
            final ActionMenuItem i3 = new ActionMenuItem(menu, SWT.NONE);
            i3.clearImage();
            i3.setText("Include Stage In Pipeline");
            i3.addSelectionListener(new EnableItemListener(this, selected));
        } else if ((selected != null) && selected.enabled) {
            final ActionMenuItem i3 = new ActionMenuItem(menu, SWT.NONE);
            i3.clearImage();
            i3.setText("Exclude Stage From Pipeline");
            i3.addSelectionListener(new DisableItemListener(this, selected));
        }
        final MenuItem i30 = new ActionMenuItem(menu, SWT.NONE);
        i30.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up.png"));
        i30.setText("&Move Selected Stage Up");
        i30.setEnabled(selected != null);
        i30.addSelectionListener(new CopyItemListener(this, selected));
        final MenuItem i31 = new ActionMenuItem(menu, SWT.NONE);
        i31.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down.png"));
        i31.setText("Move Selected Stage &Down");
        i31.setEnabled(selected != null);
        i31.addSelectionListener(new MoveItemListener(this, selected));
        final MenuItem i2 = new ActionMenuItem(menu, SWT.NONE);
        i2.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
        i2.setText("Dele&te Selected Stage");
        i2.setAccelerator(SWT.DEL);
        i2.setEnabled(selected != null);
        i2.addSelectionListener(new RemoveItemListener(this, selected));
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem i4b = new ActionMenuItem(menu, SWT.NONE);
        i4b.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
        i4b.setText("Cop&y Aggregate Query");
        i4b.setEnabled(true);
        i4b.addSelectionListener(new AddListener(this));
        final MenuItem i4c = new ActionMenuItem(menu, SWT.NONE);
        i4c.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
        i4c.setText("&Paste Aggregate Query");
        i4c.setEnabled(true);
        i4c.addSelectionListener(new ImportListener2(this));
        new MenuItem(menu, SWT.SEPARATOR);
        final ActionMenuItem i3a = new ActionMenuItem(menu, SWT.NONE);
        i3a.clearImage();
        // The label follows previewVisible as read at opening: Hide while the preview shows, Show
        // while it is hidden.
        i3a.setText((pipelineEditor.previewVisible ? "&Hide" : "Sho&w") + " Query Preview");
        i3a.addSelectionListener(new ExportListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        final ActionMenuItem i10 = new ActionMenuItem(menu, SWT.NONE);
        i10.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
        i10.setText("&Open Aggregate Query");
        // SWT.MOD1 is Ctrl, or Command on macOS; adding 'O' gives that key combination, and Save
        // As below also adds SWT.SHIFT.
        i10.setStyle(SWT.MOD1 + 'O', true);
        i10.setEnabled(true);
        i10.addSelectionListener(new RefreshItemListener(this));
        final ActionMenuItem i11 = new ActionMenuItem(menu, SWT.NONE);
        i11.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
        i11.setText("&Save Aggregate Query");
        i11.setStyle(SWT.MOD1 + 'S', true);
        i11.setEnabled(true);
        i11.addSelectionListener(new NextItemListener(this));
        final ActionMenuItem i12 = new ActionMenuItem(menu, SWT.NONE);
        i12.clearImage();
        i12.setText("Save Aggregate Query &As...");
        i12.setStyle(SWT.MOD1 + SWT.SHIFT + 'S', true);
        i12.setEnabled(true);
        i12.addSelectionListener(new RunItemListener(this));
        // Create View and its own separator are added only when the editor is in view mode.
        if (pipelineEditor.isViewMode()) {
            new MenuItem(menu, SWT.SEPARATOR);
            final MenuItem i13 = new ActionMenuItem(menu, SWT.NONE);
            i13.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
            i13.setText("Create Vie&w");
            i13.setEnabled(true);
            i13.addSelectionListener(new ShowPanelListener(this));
        }
        // The Edit item becomes the menu's default item even when it is disabled because nothing
        // is selected.
        menu.setDefaultItem(i1);
    }
}
