/*
 * Selection listener for one preset menu entry. Each click hands its fixed colour to the consumer;
 * that colour is null for the default entry.
 */
package unnamed;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

final class PresetColorListener extends SelectionAdapter {
	final Consumer consumer;
	final Color color;
	PresetColorListener(Consumer consumer, Color color) {
		this.consumer = consumer;
		this.color = color;
	}
	@Override
	public void widgetSelected(final SelectionEvent event) {
		this.consumer.accept( this.color );
	}
}
