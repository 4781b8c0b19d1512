package app.state2;

import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.c_2;
import types.TypeRef;

/**
 * Parcelable holder that returns state objects looked up by TypeRef.
 */
public interface StateHolder extends Parcelable {
    <StateClass extends c_2<?>> StateClass getState(TypeRef<StateClass> type);
}
