/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it.
 */
package daltelio.com.notelite;

import android.app.Application;

public class CustomApp extends Application {

    private static CustomApp instance;

    public CustomApp() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

    }

    public static CustomApp getInstance() {
        return instance;
    }
}
