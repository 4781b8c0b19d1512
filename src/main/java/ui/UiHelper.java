package ui;

import android.content.Context;

/**
 * Holds the themed context that the editor's UI is built with.
 */
public class UiHelper {
    private final Context context;

    public UiHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
