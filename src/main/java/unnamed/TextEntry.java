/*
 * Text item with selected and enabled flags; toString prints e.g. "Text:abc", or "Text:null" when
 * there is no text.
 */
package unnamed;

import java.util.Locale;

public class TextEntry
{
    public String text = null;
    public boolean selected = false;
    public boolean enabled = true;

    public TextEntry( String _text) {
        text = _text;
    }

    public String toString() {
        return String.format( Locale.ENGLISH, "Text:%s", text);
    }
}
