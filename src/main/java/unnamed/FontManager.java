/*
 * Shared fonts chosen by the user, keyed by FontKey. FONTS holds each font's description and
 * CREATED the fonts made from it, so a font is built once per key and returned until it is
 * disposed or replaced. init must run after the preferences are loaded; setFont clears the cached
 * font so the next getFont builds one from the new description.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The fonts the user chose. The editor font starts from the one saved in the preferences, or
 * the platform's text font.
 */
public class FontManager {

	private static final Map<FontKey, FontData> FONTS = new EnumMap<>(FontKey.class);

	private static final Map<FontKey, Font> CREATED = new EnumMap<>(FontKey.class);

	/** Reads the saved editor font; runs after the preferences are loaded. */
	public static synchronized void init() {
		String name = AppProperties.INSTANCE.getEditorFontName();
		// A saved font is used only when both its name and a positive height are present; a
		// negative style is clamped to 0, the normal style.
		if (name != null && !name.isEmpty() && AppProperties.INSTANCE.getEditorFontHeight() > 0) {
			FONTS.put(FontKey.EDITOR_FONT, new FontData(name, AppProperties.INSTANCE.getEditorFontHeight(),
					Math.max(0, AppProperties.INSTANCE.getEditorFontStyle())));
		}
	}

	public static synchronized Font getFont(FontKey key, Display display) {
		Font font = CREATED.get(key);
		// A disposed cached font is rebuilt instead of being returned.
		if (font != null && !font.isDisposed()) {
			return font;
		}
		FontData data = FONTS.get(key);
		if (data == null) {
			// With no chosen font the JFace text font is returned; it is not stored in CREATED, so
			// this class never holds it.
			return JFaceResources.getTextFont();
		}
		font = new Font(display, data);
		CREATED.put(key, font);
		return font;
	}

	/** Makes the font the one getFont returns from now on. */
	public static synchronized void setFont(FontKey key, FontData data) {
		FONTS.put(key, data);
		CREATED.remove(key);
	}
}
