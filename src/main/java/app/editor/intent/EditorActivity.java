/*
 * Hosts the editor as an Android activity and also acts as the EditorContext through which views
 * reach the StateHandler, inflaters and themed contexts. onCreate sets up the HTTP response cache,
 * the inflater, the UI helper and the default ThemedContext. The StateHandler is built lazily,
 * taken first from a retained instance, then from a saved bundle, then from the launch intent.
 * Across a configuration change the handler is detached and retained; otherwise its settings are
 * dumped into the bundle. Child activities are started through startForResult, whose callbacks are
 * keyed by request code and run on a worker thread when their results arrive.
 */
package app.editor.intent;

import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.ThreadUtils;

import core.AppContext;
import config.ConfigProvider;
import ui.UiHelper;

public class EditorActivity extends AppCompatActivity implements EditorContext {
    /**
     * Cache size in megabytes; installHttpCache multiplies it by 1024*1024, so the default of 12
     * gives 12,582,912 bytes. Because the field is public and static, a change applies to caches
     * installed afterwards by any instance.
     */
    public static int cacheSizeMb = 12;
    private static String SETTINGS_LIST_KEY = "settingsList";
    private LayoutInflater layoutInflater;
    private ThemedContext defaultContext;
    /**
     * Next request code for startForResult; it is only incremented inside a main-thread task, so
     * each instance issues the codes 0, 1, 2 and so on.
     */
    private int requestCounter = 0;
    /**
     * The map is static, so it is shared by every instance; entries stay until onActivityResult
     * removes them or a finishing onDestroy clears the whole map.
     */
    private static final HashMap<Integer, ActivityResultCallback> resultCallbacks = new HashMap();
    private UiHelper uiHelper;
    /**
     * Parsed from the launch intent on first use by getEditorConfig and dropped in a finishing
     * onDestroy.
     */
    private BaseEditorIntent editorConfig = null;
    private StateHandler stateHandler = null;
    protected String sourceUri = null;
    protected String sourceType = null;
    /**
     * A fair lock that guards the check-and-build in initStateHandler, so that concurrent callers
     * construct only one handler.
     */
    private Lock stateLock = new ReentrantLock(true);
    /**
     * Cached by getEditorPreview once a preview is found in the window.
     */
    private EditorPreview editorPreview;

    public EditorActivity() {
    }

    /**
     * An EditorContext supplies its own inflater, where theme 0 means the activity's default one;
     * any other context gets a plain inflater over a ContextThemeWrapper for the theme.
     */
    public static LayoutInflater inflaterWithTheme(Context context, int themeId) {
        return context instanceof EditorContext ? ((EditorContext)context).getInflater(themeId) : LayoutInflater.from(new ContextThemeWrapper(context, themeId));
    }

    public static LayoutInflater inflaterFor(Context context) {
        return context instanceof EditorContext ?((EditorContext)context).getDefaultInflater() : LayoutInflater.from(context);
    }

    /**
     * Only EditorContext instances are accepted; theme 0 returns the activity's defaultContext,
     * which is null before onCreate and after a finishing onDestroy.
     */
    public static ThemedContext editorContextOf(Context context) {
        if(!(context instanceof EditorContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        } else {
            return ((EditorContext)context).getThemedContext(0);
        }
    }

    public LayoutInflater getDefaultInflater() {
        return this.layoutInflater;
    }

    /**
     * Theme 0 returns the shared default context; any other id builds a new ThemedContext on each
     * call, and none is cached.
     */
    public ThemedContext getThemedContext(int themeResId) {
        return themeResId == 0?this.defaultContext:new ThemedContext(this, themeResId);
    }

    /**
     * Searches depth-first in child order and returns the first EditorPreview it meets, or null if
     * there is none. For example, with root children [A, a ViewGroup holding P1] and [P2], A is
     * searched first and P1 is returned.
     */
    public EditorPreview findEditorPreview(ViewGroup target) {
        int i = 0;

        for(int childCount = target.getChildCount(); i < childCount; ++i) {
            View child = target.getChildAt(i);
            if(child instanceof EditorPreview) {
                return (EditorPreview)child;
            }

            if(child instanceof ViewGroup) {
                EditorPreview editorPreview = this.findEditorPreview((ViewGroup)child);
                if(editorPreview != null) {
                    return editorPreview;
                }
            }
        }

        return null;
    }

    /**
     * All three steps run on the main thread in order, and the callback is stored before the
     * launch so the result can find it. For example, the first call uses request code 0 and the
     * second uses 1.
     */
    public void startForResult(final Intent intent, final ActivityResultCallback callback) {
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
            public void run() {
                int requestCode = EditorActivity.this.requestCounter++;
                EditorActivity.this.resultCallbacks.put(Integer.valueOf(requestCode), callback);
                EditorActivity.this.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Theme 0 returns the cached default inflater; any other theme gets an inflater over a new
     * ThemedContext on each call.
     */
    public LayoutInflater getInflater(int themeId) {
        if(themeId == 0) {
            return this.layoutInflater;
        } else {
            ThemedContext themedContext = new ThemedContext(this, themeId);
            return LayoutInflater.from(themedContext);
        }
    }

    /**
     * While no preview has been found, every call searches the window's view tree again; once one
     * is found it is cached and never looked up again.
     */
    public EditorPreview getEditorPreview() {
        if(this.editorPreview == null) {
            ViewGroup rootView = (ViewGroup)this.getWindow().getDecorView().getRootView();
            this.editorPreview = this.findEditorPreview(rootView);
        }

        return this.editorPreview;
    }

    /**
     * The intent is parsed only on the first call, and later calls return the cached result.
     */
    public BaseEditorIntent getEditorConfig() {
        return this.editorConfig != null?this.editorConfig:(this.editorConfig = BaseEditorIntent.fromIntent(super.getIntent()));
    }

    /**
     * Override this to return a ConfigProvider, which makes initStateHandler use the
     * three-argument StateHandler constructor; the default null keeps the two-argument one.
     */
    protected ConfigProvider createSettingsConfig() {
        return null;
    }

    /**
     * Prefers the external cache directory and falls back to the internal one when it is null or
     * missing; the cache lives in an http subdirectory. An IOException is only printed, and
     * startup continues.
     */
    protected void installHttpCache() {
        try {
            File cacheDir = AppContext.get().getExternalCacheDir();
            if(cacheDir == null || !cacheDir.exists()) {
                cacheDir = AppContext.get().getCacheDir();
            }

            File httpCacheDir = new File(cacheDir, "http");
            HttpResponseCache.install(httpCacheDir, cacheSizeMb * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Takes the state handler from a retained instance, the saved bundle or the intent's settings, in that order.
    public boolean initStateHandler(Bundle savedInstanceState) {
        // The lock is held across the whole check-and-build; the return value tells the caller
        // whether this call is the one that built the handler.
        this.stateLock.lock();
        boolean didInit = false;
        if(this.stateHandler == null) {
            didInit = true;
            // A handler retained over a configuration change comes back here already built and
            // only needs its context reattached below.
            StateHandler stateHandler = (StateHandler)this.getLastCustomNonConfigurationInstance();
            if(stateHandler == null) {
                SettingsList settingsList = null;
                if(savedInstanceState != null) {
                    // This reads the dump written by onSaveInstanceState under the same key.
                    settingsList = (SettingsList)savedInstanceState.getParcelable(SETTINGS_LIST_KEY);
                }

                if(settingsList != null) {
                    stateHandler = new StateHandler(this, settingsList);
                }

                // The flag is true when the bundle gave no settings, so the settings are taken
                // from the launch intent.
                boolean used = stateHandler == null;
                if(used) {
                    settingsList = this.getEditorConfig().getSettings();
                    ConfigProvider configProvider = this.createSettingsConfig();
                    if(configProvider == null) {
                        stateHandler = new StateHandler(this, settingsList);
                    } else {
                        stateHandler = new StateHandler(this, configProvider, settingsList);
                    }
                }

                // The list is released whichever source supplied it, once the handler has been
                // constructed from it.
                settingsList.release();
            }

            // Every path, including a retained handler, attaches this activity before the handler
            // is stored in the field.
            stateHandler.attachContext(this);
            this.stateHandler = stateHandler;
        }

        this.stateLock.unlock();
        return didInit;
    }

    /**
     * This does nothing when no cache was installed.
     */
    protected void flushHttpCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if(cache != null) {
            cache.flush();
        }

    }

    /**
     * Returns the raw launch intent unchanged; getEditorConfig returns the parsed form of the same
     * intent.
     */
    @Deprecated
    public Intent getIntent() {
        return super.getIntent();
    }

    /**
     * A lazy build here passes no bundle, so only a retained handler or the intent's settings can
     * supply it.
     */
    public StateHandler getStateHandler() {
        if(this.stateHandler == null) {
            this.initStateHandler(null);
        }

        return this.stateHandler;
    }

    /**
     * The callback is removed first, so each request code fires at most once, and it then runs on
     * the ThreadUtils worker rather than the main thread. A request code that is not in the map is
     * only logged.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = this.resultCallbacks.remove(Integer.valueOf(requestCode));
        if(callback != null) {
            final ActivityResultCallback finalCallback = callback;
            ThreadUtils.getWorker().addTask(new ThreadUtils.NamedTask("onActivityResult") {
                public void run() {
                    finalCallback.onResult(resultCode, data);
                }
            });
        } else {
            Log.e("IMGLY", "OnActivityResult callback is null");
        }
    }

    /**
     * The inflater, UI helper and default context are ready before any EditorContext call;
     * sourceUri and sourceType come from the parsed intent's broadcast name and broadcast
     * permission.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.installHttpCache();
        this.layoutInflater = LayoutInflater.from(this);
        this.uiHelper = new UiHelper(this);
        this.defaultContext = new ThemedContext(this, 0);
        this.sourceUri = this.getEditorConfig().getBroadcastName();
        this.sourceType = this.getEditorConfig().getBroadcastPermission();
        // Only a finishing onDestroy releases the GL render, so a retained instance means it was
        // never released; acquiring only on a fresh start keeps one acquire for each release.
        if(this.getLastCustomNonConfigurationInstance() == null) {
            ThreadUtils.acquireGlRender();
        }

    }

    protected void onDestroy() {
        // Runs on every destroy, finishing or not; the wrapper given to ImageSource is built on
        // AppContext rather than on this activity.
        int themeId = this.getStateHandler().getStateModel(UiConfigTheme.class).getTheme();
        ImageSource.setContextThemeWrapper(new ContextThemeWrapper(AppContext.get(), themeId));
        // Resources are released only when the activity is finishing; a destroy caused by a
        // configuration change keeps them, because the handler is retained.
        if(this.isFinishing()) {
            EditorPreview editorPreview = this.getEditorPreview();
            if(editorPreview != null) {
                editorPreview.release();
            }

            this.flushHttpCache();
            ThreadUtils.saveReleaseGlRender();
            // The map is static, so this also drops pending callbacks registered by any other
            // instance.
            this.resultCallbacks.clear();
            this.editorConfig = null;
            this.stateHandler = null;
            this.defaultContext = null;
            this.layoutInflater = null;
            this.uiHelper = null;
        }

        super.onDestroy();
    }

    /**
     * Forwards the pause to the preview if one exists in the window.
     */
    protected void onPause() {
        super.onPause();
        EditorPreview editorPreview = this.getEditorPreview();
        if(editorPreview != null) {
            editorPreview.onPause();
        }

    }

    /**
     * Forwards the resume to the preview if one exists in the window.
     */
    protected void onResume() {
        super.onResume();
        EditorPreview editorPreview = this.getEditorPreview();
        if(editorPreview != null) {
            editorPreview.onResume();
        }

    }

    /**
     * During a configuration change the handler is passed on through the retained instance, so the
     * dump is skipped; otherwise the settings are parceled for initStateHandler to restore.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(!this.isChangingConfigurations()) {
            StateHandler stateHandler = this.getStateHandler();
            outState.putParcelable(SETTINGS_LIST_KEY, stateHandler.createSettingsListDump());
        }

    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Detaches this activity before handing the handler over; the next instance picks it up in
     * initStateHandler and attaches itself.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        this.stateHandler.detachContext();
        return this.stateHandler;
    }

    /**
     * Rebuilds the inflater, UI helper, default context and ImageSource wrapper around the new
     * theme, each with its own ThemedContext; calls to getInflater(0) and getThemedContext(0) then
     * reflect that theme.
     */
    public void setTheme(int resid) {
        super.setTheme(resid);
        this.layoutInflater = LayoutInflater.from(new ThemedContext(this, resid));
        this.uiHelper = new UiHelper(new ThemedContext(this, resid));
        this.defaultContext = new ThemedContext(this, resid);
        ImageSource.setContextThemeWrapper(new ThemedContext(this, resid));
    }

    /**
     * This can trigger a lazy build of the state handler.
     */
    public AssetConfig getAssetConfig() {
        return this.getStateHandler().getStateModel(AssetConfig.class);
    }

    /**
     * Each of its five methods forwards to the activity through the weak reference, so they all
     * need the activity to still be reachable.
     */
    public static class ThemedContext extends ContextThemeWrapper implements EditorContext {
        private final WeakReference<EditorActivity> activityRef;

        public ThemedContext(EditorActivity activity, int theme) {
            super(activity, theme);
            this.activityRef = new WeakReference(activity);
        }

        public LayoutInflater getDefaultInflater() {
            return this.activityRef.get().layoutInflater;
        }

        public ThemedContext getThemedContext(int themeResId) {
            return this.activityRef.get().getThemedContext(themeResId);
        }

        public LayoutInflater getInflater(int themeId) {
            return this.activityRef.get().getInflater(themeId);
        }

        public StateHandler getStateHandler() {
            return this.activityRef.get().getStateHandler();
        }

        public AssetConfig getAssetConfig() {
            return this.activityRef.get().getAssetConfig();
        }
    }

    /**
     * Receives the result code and data of a startForResult launch, and is called on the worker
     * thread.
     */
    public static interface ActivityResultCallback {
        void onResult(int resultCode, Intent data);
    }
}
