/*
 * A Parcelable holder that returns a state model looked up by its Kotlin class.
 */
package app.state2;

import android.os.Parcelable;

import kotlin.reflect.KClass;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;

public interface StateHolder extends Parcelable {
    <StateClass extends StateModel<?>> StateClass getState(KClass<StateClass> type);
}
