package unnamed;

import android.content.Context;

/**
 * Language codes the help pages are chosen by; java.util.Locale has no constants for these two.
 */
public class LanguageUtil {
    public static final String SPANISH = "es";
    public static final String RUSSIAN = "ru";

    // The language the resources are shown in, e.g. "en".
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
