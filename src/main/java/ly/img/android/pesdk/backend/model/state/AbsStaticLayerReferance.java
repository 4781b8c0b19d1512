/*
 * Lightweight layer entry that stands for another settings object by remembering only its class.
 * It has no layer and is not persisted. findLayerSettings resolves the real AbsLayerSettings by
 * asking a host for settings of that class. Parcel support writes the class as a Serializable
 * after the parent's data and reads it back in the same order.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.state2.SettingsHost;
import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class AbsStaticLayerReferance
    extends AbsLayerSettings {
  private Class<? extends Settings> settingsClass;

  @Override
  public boolean isPersistable() {
    return false;
  }

  @Override
  public boolean needsLayer() {
    return false;
  }

  @Override
  public float getAspectRatio() {
    return 1;
  }

  AbsStaticLayerReferance(Settings settings) {
    settingsClass = settings.getClass();
  }

  public AbsLayerSettings findLayerSettings(SettingsHost managerOrSettings) {
    // The settings found for the class are cast to AbsLayerSettings, so the referenced class must
    // be a layer settings type or this throws ClassCastException.
    return (AbsLayerSettings) managerOrSettings.getSettings(settingsClass);
  }

  public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR =
      new Parcelable.Creator<AbsStaticLayerReferance>() {
        @Override
        public AbsStaticLayerReferance createFromParcel(Parcel source) {
          return new AbsStaticLayerReferance(source);
        }

        @Override
        public AbsStaticLayerReferance[] newArray(int size) {
          return new AbsStaticLayerReferance[size];
        }
      };

  protected AbsStaticLayerReferance(Parcel parcel) {
    super(parcel);
    settingsClass = (Class<? extends Settings>) parcel.readSerializable();
  }

  @Override
  protected LayerBehavior createLayer() {
    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(settingsClass);
  }

  @Override
  public String getLayerName() {
    return null;
  }
}
