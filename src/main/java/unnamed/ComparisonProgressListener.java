/*
 * Relays the progress of a running comparison to a ComparisonResultTab. Each widget update is
 * posted to the display thread with asyncExec and first checks that the tab or label has not been
 * disposed in the meantime. prepare fills the working panel's caption labels from the tab's spec.
 * onCount and onProgress update the counts, the progress bar and the status line, and onStatus
 * hands the text to StatusUpdateTask.
 */
package unnamed;

import java.text.NumberFormat;

import org.joda.time.DateTime;

class ComparisonProgressListener implements ComparisonListener {
	/**
	 * Text shown before the document counts in the status line; it starts empty.
	 */
	String prefix;
	private NumberFormat numberFormat;
	final ComparisonResultTab tab;
	
	ComparisonProgressListener(ComparisonResultTab tab) {
		this.tab = tab;
		this.prefix = "";
		// Grouping is on, so in an English locale 12345 is shown as 12,345.
		this.numberFormat = NumberFormat.getNumberInstance();
		this.numberFormat.setGroupingUsed(true);
	}
	
	@Override
	public void prepare() {
		tab.getDisplay().asyncExec( () -> {
			if (tab.isDisposed()) {
				return;
			}

			tab.statusLabel.setText( "Comparing collections");
			tab.configurationLabel.setText(tab.title);
			tab.sourceServerLabel.setText(tab.comparisonConfig.getSource().getConnection().toString());
			tab.sourceCollectionLabel.setText(tab.comparisonConfig.getSource().getDatabaseName() + '.' + tab.comparisonConfig.getSource().getCollectionName());
			// Line breaks are removed and tabs become spaces, so a multi-line filter fits the
			// one-line label.
			tab.sourceFilterLabel.setText(tab.comparisonConfig.getSource().getFilter().replace("\n","").replace("\r","").replace("\t"," "));
			tab.targetServerLabel.setText(tab.comparisonConfig.getTarget().getConnection().toString());
			tab.targetCollectionLabel.setText(tab.comparisonConfig.getTarget().getDatabaseName() + '.' + tab.comparisonConfig.getTarget().getCollectionName());
			tab.targetFilterLabel.setText(tab.comparisonConfig.getTarget().getFilter().replace("\n","").replace("\r","").replace("\t"," "));
			tab.matchFieldsLabel.setText(tab.comparisonConfig.getMatchFieldsText());
			tab.compareFieldsLabel.setText(tab.comparisonConfig.getCompareFieldsText());
		});
	}
	
	@Override
	public void onProgress(int docOffset, int numDocuments) {
		// The tab is checked here and again inside the runnable, since it may be disposed before
		// the runnable runs.
		if (tab.isDisposed()) {
			return;
		}
			
		// 5120 is the progress bar maximum
		final int fraction = (int) (((double) docOffset / (double) numDocuments) * 5120.0);

		tab.getDisplay().asyncExec( () -> {
			if (tab.isDisposed() || tab.statusLabel.isDisposed()) {
				return;
			}
				
			tab.progressBar.setSelection(fraction);
			tab.statusLabel.setText(prefix + "  (" + docOffset + " / " + numDocuments + ')');
		});
	}
	
	@Override
	public void onReport( ComparisonReport report, boolean finished) {
		// Stamps the report's end time with the current time when the report is delivered.
		report.setEndTime(new DateTime());
		report.setCancelled(finished);

	}
		
	@Override
	public void onStatus( final String aStatus) {
		if (tab.isDisposed()) {
			return;
		}
		tab.getDisplay().asyncExec( new StatusUpdateTask( this, aStatus));
	}

	@Override
	public void onCount(final int sourceCount, final int targetCount) {
		tab.getDisplay().asyncExec( () -> {
			// Only sourceCountLabel is checked, because both count labels sit in the same
			// composite and are disposed with it.
			if (tab.sourceCountLabel.isDisposed()) {
				return;
			}
				
			tab.sourceCountLabel.setText( numberFormat.format(sourceCount) + " source documents to analyze");
			tab.targetCountLabel.setText( numberFormat.format(targetCount) + " target documents to analyze");
		});
	}

}
