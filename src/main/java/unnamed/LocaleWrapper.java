package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the system language to the context's resources, in place, and returns the context.
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (!locale.equals(config.getLocales().get(0))) {
            Locale.setDefault(locale);
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }
}
