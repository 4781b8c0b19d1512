package core;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The editor's application (android:name of the manifest's application): hands out the
 * application context to code that has no context of its own.
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context get() {
        return instance;
    }

    public static Resources getAppResource() {
        return instance.getResources();
    }

    public static Object getService(String name) {
        return instance.getSystemService(name);
    }
}
