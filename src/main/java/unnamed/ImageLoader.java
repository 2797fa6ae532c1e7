/*
 * Class-wide cache of SWT images on the default display, shared by all callers. It holds images
 * read from class-path resources, keyed by path, and solid colour fills or bordered swatches,
 * keyed by kind, RGB and size. A lookup reuses the cached image unless it is missing or disposed;
 * in that case the image is made again and replaces the entry. The public methods are synchronized
 * on the class, so the single map is only touched under that lock.
 */
package unnamed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Loads images from the class path once and keeps them for the life of the display; colour
 * images are cached by colour and size.
 */
public class ImageLoader {

	/**
	 * Keys are resource paths for loaded images and kind:RGB:WxH strings for colour images;
	 * entries are replaced but never removed.
	 */
	private static final Map<String, Image> IMAGES = new HashMap<>();

	public static synchronized Image getImage(String path) {
		Image image = IMAGES.get(path);
		if (image == null || image.isDisposed()) {
			try (InputStream in = ImageLoader.class.getResourceAsStream(path)) {
				// A missing resource is logged and not cached, so every later call for that path
				// looks it up again and returns null.
				if (in == null) {
					Logger.error("Image resource '" + path + "' not found.");
					return null;
				}
				image = new Image(Display.getDefault(), in);
				IMAGES.put(path, image);
			} catch (Exception e) {
				Logger.error(e, "Unable to load image '" + path + "'.");
				return null;
			}
		}
		return image;
	}

	/** An image of the given size filled with the colour, made once; null for no colour. */
	public static synchronized Image getColorImage(Color color, int width, int height) {
		return colorImage("color", color, width, height);
	}

	public static Image createColorImage(Color color, int width, int height) {
		// Delegates, so it returns the same cached image for equal colour and size rather than a
		// new one on each call.
		return getColorImage(color, width, height);
	}

	/** A colour swatch with a dark border, as shown in colour menus; null for no colour. */
	public static synchronized Image createSwatch(Color color, int width, int height) {
		return colorImage("swatch", color, width, height);
	}

	/**
	 * Reached only from synchronized methods, which guard IMAGES.
	 */
	private static Image colorImage(String kind, Color color, int width, int height) {
		if (color == null) {
			return null;
		}
		String key = kind + ":" + color.getRGB() + ":" + width + "x" + height;
		Image image = IMAGES.get(key);
		if (image == null || image.isDisposed()) {
			// SWT rejects a zero width or height, so the image is made at least 1x1.
			image = new Image(Display.getDefault(), Math.max(1, width), Math.max(1, height));
			GC gc = new GC(image);
			gc.setBackground(color);
			gc.fillRectangle(0, 0, width, height);
			if (kind.equals("swatch")) {
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
				// The border sits on the outermost pixels: for a 16x16 swatch it runs from 0 to 15
				// on each axis.
				gc.drawRectangle(0, 0, width - 1, height - 1);
			}
			gc.dispose();
			IMAGES.put(key, image);
		}
		return image;
	}
}
