/*
 * Settings model for the overlay tool with two IdMappedLists. The overlay list starts empty. The
 * blend mode list is filled by the constructor with nine entries, each pairing a label string with
 * a BlendMode constant. Both getters return the live lists. Parceling writes the superclass state,
 * then overlays, then blend modes, and the parcel constructor reads them in that same order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;

import app.lists.IdMappedList;
import app.option.BlendModeOption;
import app.option.OverlayOption;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

import blend.BlendMode;

public class UiConfigOverlay extends Settings<UiConfigOverlay.OverlayDirty> {
    private IdMappedList<OverlayOption> overlays;

    private IdMappedList<BlendModeOption> blendModes;

    enum OverlayDirty {
        CONFIG_DIRTY
    }

    public UiConfigOverlay() {
        super(OverlayDirty.class);
        // Nothing in this class adds overlays, so entries come only from callers editing the list
        // returned by getOverlays.
        overlays = new IdMappedList<>();

        blendModes = new IdMappedList<>();
        // Nine blend modes are added, NORMAL first and COLOR_BURN last. Any BlendMode constant not
        // added here is missing from the default list.
        blendModes.add(new BlendModeOption(R.string.blend_mode_normal, BlendMode.NORMAL));
        blendModes.add(new BlendModeOption(R.string.blend_mode_multiply, BlendMode.MULTIPLY));
        blendModes.add(new BlendModeOption(R.string.blend_mode_overlay, BlendMode.OVERLAY));
        blendModes.add(new BlendModeOption(R.string.blend_mode_screen, BlendMode.SCREEN));
        blendModes.add(new BlendModeOption(R.string.blend_mode_lighten, BlendMode.LIGHTEN));
        blendModes.add(new BlendModeOption(R.string.blend_mode_soft_light, BlendMode.SOFT_LIGHT));
        blendModes.add(new BlendModeOption(R.string.blend_mode_hard_light, BlendMode.HARD_LIGHT));
        blendModes.add(new BlendModeOption(R.string.blend_mode_darken, BlendMode.DARKEN));
        blendModes.add(new BlendModeOption(R.string.blend_mode_color_burn, BlendMode.COLOR_BURN));

    }

    protected UiConfigOverlay(Parcel in) {
        super(in);
        // Overlays are read before blend modes to match writeToParcel, and each list uses its own
        // element class's loader.
        overlays = IdMappedList.fromParcel(in, OverlayOption.class.getClassLoader());
        blendModes = IdMappedList.fromParcel(in, BlendModeOption.class.getClassLoader());
    }

    @Override
    public boolean checkRevertible() {
        return false;
    }

    public IdMappedList<BlendModeOption> getBlendModes() {
        return blendModes;
    }

    public IdMappedList<OverlayOption> getOverlays() {
        return overlays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first because super(in) in the parcel constructor reads it before
        // the lists.
        super.writeToParcel(dest, flags);
        dest.writeList(overlays);
        dest.writeList(blendModes);
    }

    public static final Parcelable.Creator<UiConfigOverlay> CREATOR = new Parcelable.Creator<UiConfigOverlay>() {
        @Override
        public UiConfigOverlay createFromParcel(Parcel in) {
            return new UiConfigOverlay(in);
        }

        @Override
        public UiConfigOverlay[] newArray(int size) {
            return new UiConfigOverlay[size];
        }
    };
}
