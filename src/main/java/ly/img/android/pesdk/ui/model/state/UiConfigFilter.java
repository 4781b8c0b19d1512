/*
 * Settings model that holds the filter options in an IdMappedList. The list starts empty and
 * nothing here adds to it, so callers fill it through getFilters, which returns the live list.
 * Parceling writes the superclass state and then the list, and the parcel constructor reads them
 * back in that order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.lists.IdMappedList;
import app.option.NamedOption;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class UiConfigFilter extends Settings<UiConfigFilter.FilterDirty> {
    private IdMappedList<NamedOption> filters;

    enum FilterDirty {
        CONFIG_DIRTY
    }

    public UiConfigFilter() {
        super(FilterDirty.class);
        filters = new IdMappedList<>();
    }

    protected UiConfigFilter(Parcel in) {
        super(in);
        // This read must stay after super(in), mirroring writeToParcel, which writes the
        // superclass state before the list.
        filters = IdMappedList.fromParcel(in, NamedOption.class.getClassLoader());
    }

    @Override
    public boolean checkRevertible() {
        return false;
    }

    /**
     * Returns the list of filters.
     */
    public IdMappedList<NamedOption> getFilters() {
        return filters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(filters);
    }

    public static final Parcelable.Creator<UiConfigFilter> CREATOR = new Parcelable.Creator<UiConfigFilter>() {
        @Override
        public UiConfigFilter createFromParcel(Parcel in) {
            return new UiConfigFilter(in);
        }

        @Override
        public UiConfigFilter[] newArray(int size) {
            return new UiConfigFilter[size];
        }
    };

}
