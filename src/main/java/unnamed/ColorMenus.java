/*
 * Builds SWT colour-picker menus. addColorMenu hangs a cascade item with its own submenu under a
 * parent menu, and populateColorMenu fills that submenu with one push item per preset plus a
 * custom entry. Preset items hand their fixed colour to the consumer through PresetColorListener.
 * The custom entry opens a colour dialog through CustomColorListener, seeded from the supplier.
 * Selecting an entry only passes the colour to the consumer; the caller decides what to do with
 * it.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ColorMenus {
    /**
     * Ordered label/colour pairs, shown in this order. The "Default" entry carries a null colour,
     * so choosing it passes null to the consumer.
     */
    public static List PRESET_COLORS = Arrays.asList(new Pair[]{
        new Pair( "Default", null),
        new Pair( "Red", ColorFactory.getColor( 231, 52, 70) ), 
        new Pair( "Gold", ColorFactory.getColor( 188, 154, 102) ),  
        new Pair( "Green", ColorFactory.getColor( 31, 163, 86) ),
        new Pair( "Purple", ColorFactory.getColor( 127, 80, 142) ),
        new Pair( "Blue", ColorFactory.getColor( 23, 108, 214) )
    });
    
    public static final Image SWATCH_ICON = ImageLoader.getImage( "/t3/utils/fc/16x16/color_swatches.png" );
    
    public static void addColorMenu(final Menu parent, final Consumer<Color> consumer, final Supplier<Color> supplier) {
		
		final ActionMenuItem colorMenuItem = new ActionMenuItem( parent, SWT.CASCADE );
        colorMenuItem.setText( "Choose Color" );
        colorMenuItem.setImage( ColorMenus.SWATCH_ICON );
        
        // The submenu is created on the parent menu and attached to the cascade item before it is
        // filled, so the items appear in the item's dropdown.
        final Menu colors = new Menu( parent );
        
        colorMenuItem.setMenu( colors );
        populateColorMenu( colors, consumer, supplier );
	}
	
	   /**
     * Fills the given menu with the preset colors and a custom color entry.
     *
     * @param colorMenu The menu to fill.
     */
    public static void populateColorMenu(final Menu colorMenu, final Consumer<Color> consumer, final Supplier<Color> supplier) {
         PRESET_COLORS.forEach( ( pair ) -> {
        	 final org.eclipse.swt.graphics.Color color = (org.eclipse.swt.graphics.Color) ((Pair)pair).getSecond();
             
        	 final ActionMenuItem colorMenuItem = new ActionMenuItem(colorMenu, SWT.PUSH);
             colorMenuItem.setText( (String) ((Pair) pair).getFirst() );
             colorMenuItem.addSelectionListener(new PresetColorListener(consumer, color));
        	 colorMenuItem.setImage( ImageLoader.createSwatch( color, 10, 10 ) );
         });
        
        // Custom colour
        final MenuItem separator = new MenuItem(colorMenu, SWT.SEPARATOR);
        // Added after the preset loop and the separator, so the custom entry always comes last.
        final MenuItem customColorMenuItem = new MenuItem(colorMenu, SWT.PUSH);
        customColorMenuItem.setText( "Custom Color..." );
        customColorMenuItem.addSelectionListener(new CustomColorListener(colorMenu, supplier, consumer));
    }

    /**
     * Constructor for utility class.
     */
    private ColorMenus() {
    }
}
