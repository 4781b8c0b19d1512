/*
 * Groups AssetOption items under one named list entry. The items go into a new DataSourceArrayList
 * at construction, are exposed through getItems, and are parceled with writeList after
 * NamedOption's fields. Equality needs both the identifier and the item list to match, while the
 * hash uses the items alone, which stays consistent because equal lists hash alike.
 */
package app.option;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import app.fonts.Asset;
import assetmap.AssetMap;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class ListOption extends NamedOption {
    public static final Creator<ListOption> CREATOR = new Creator<ListOption>() {
        @Override
        public ListOption createFromParcel(Parcel in) {
            return new ListOption(in);
        }

        @Override
        public ListOption[] newArray(int size) {
            return new ListOption[size];
        }
    };
    protected final DataSourceArrayList<AssetOption> items;

    public ListOption(String identifier, int label, ImageSource imageSource, List<AssetOption> items) {
        super(identifier, label, imageSource);
        this.items = new DataSourceArrayList<>();
        // Keeps a new list instance rather than the caller's List object.
        this.items.setAll(items);
    }

    protected ListOption(Parcel in) {
        super(in);
        DataSourceArrayList<AssetOption> list = new DataSourceArrayList<>();
        // readArrayList must match writeList's format, and it needs the AssetOption class loader
        // to rebuild each element.
        list.setAll(in.readArrayList(AssetOption.class.getClassLoader()));
        this.items = list == null ? new DataSourceArrayList<>() : list;
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    @Deprecated
    public <T extends Asset> T convert(AssetMap<T> assetList) {
        // Looks up the identifier in the given map, the same way NamedOption does.
        return super.convert(assetList);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ListOption) {
            return identifier.equals(((ListOption) o).identifier) && items.equals(((ListOption) o).items);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    public ArrayList<AssetOption> getItems() {
        // Returns the internal list itself, so changes made by callers change this option.
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.items);
    }
}
