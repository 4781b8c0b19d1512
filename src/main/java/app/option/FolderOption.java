/*
 * Groups a list of options under one folder entry. The list is kept as an IdMappedList so members
 * can be found by identifier, and an expanded flag records whether the folder is open. The list is
 * written after the NamedOption fields and read back in the same order. The expanded flag is
 * neither written nor read, so a restored folder starts collapsed.
 */
package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import app.lists.IdMappedList;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;
import ly.img.android.pesdk.ui.R;

/**
 * A {@link NamedOption} that holds other options as a folder which can be expanded.
 */
public class FolderOption<T extends NamedOption> extends NamedOption {

    /**
     * Holds whatever list the constructor was given, null included; getItemCount treats null as an
     * empty folder.
     */
    private IdMappedList<T> items;

    private boolean expanded = false;

    /**
     * A folder of the given options, e.g. a group of filters in the filter tool's config.
     */
    public FolderOption(String identifier, String label, IdMappedList<T> items) {
        super(identifier, label);
        this.items = items;
    }

    protected FolderOption(Parcel in) {
        super(in);
        // Must follow super(in) so that it reads the list writeToParcel writes after the parent's
        // fields; the NamedOption class loader is used to load the elements.
        items = IdMappedList.fromParcel(in, NamedOption.class.getClassLoader());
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(items);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FolderOption> CREATOR = new Parcelable.Creator<FolderOption>() {
        @Override
        public FolderOption createFromParcel(Parcel in) {
            return new FolderOption(in);
        }

        @Override
        public FolderOption[] newArray(int size) {
            return new FolderOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return FolderViewHolder.class;
    }

    public boolean containsItem(NamedOption subItem) {
        // Matches by identifier only, so a different object that carries the same identifier
        // counts as contained.
        return getItems().findById(subItem.getIdentifier()) != null;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public IdMappedList<T> getItems() {
        return items;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
