/*
 * Copies the context's current configuration, sets the locale on the copy and returns it wrapped.
 * From API 17 the copy builds a separate configuration context, and below that the locale is
 * pushed into the base context's resources.
 */
package daltelio.com.notelite.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Context whose configuration carries the given locale, so the resources it hands out are those of
 * that language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // The copy keeps the original configuration object untouched, so only the returned context
        // sees the new locale on API 17 and up.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
            return new LocaleContextWrapper(context.createConfigurationContext(config));
        }
        // Below API 17 the base resources themselves are updated, so everything sharing them
        // switches language too.
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return new LocaleContextWrapper(context);
    }
}
