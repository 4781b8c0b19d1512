/*
 * The contract EditorActivity and its ThemedContext share for reaching inflaters, themed contexts,
 * asset settings and, through StateHandlerHolder, the handler.
 */
package app.editor.intent;

import android.view.LayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

public interface EditorContext extends StateHandlerHolder {
    LayoutInflater getDefaultInflater();

    EditorActivity.ThemedContext getThemedContext(int themeResId);

    LayoutInflater getInflater(int themeId);

    AssetConfig getAssetConfig();
}
