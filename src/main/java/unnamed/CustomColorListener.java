/*
 * Handles the custom-colour menu entry. It opens a colour dialog on the menu's shell, preselects
 * the supplier's current colour if there is one, and passes the picked colour to the consumer.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;

final class CustomColorListener extends SelectionAdapter {
	final Menu colorMenu;
	final Supplier colorSupplier;
	final Consumer consumer;
	CustomColorListener(Menu colorMenu, Supplier colorSupplier, Consumer consumer) {
		this.colorMenu = colorMenu;
		this.colorSupplier = colorSupplier;
		this.consumer = consumer;
	}
	@Override
    public void widgetSelected( final SelectionEvent event ) {
        super.widgetSelected( event );
        
        final ColorDialog dialog = new ColorDialog( this.colorMenu.getShell() );
        
        // The supplier is optional. With no supplier, or with a null current colour, the dialog
        // opens with its own default.
        if( this.colorSupplier != null && this.colorSupplier.get() != null ) { 
        	dialog.setRGB( ((Color) this.colorSupplier.get()).getRGB() ); 
        }
        
        final RGB result = dialog.open();
                    
        // A null result means the dialog was cancelled, and the consumer is not called.
        if( result != null ) {
            final Color newColor = ColorFactory.getColor( result );
            this.consumer.accept( newColor );
        }
    }
}
