/*
 * Holds the main menu's tool list as editor settings that can be written to and read from a
 * Parcel. The default constructor fills ten tool options, each with an id, a title string and an
 * icon. The Parcel constructor reads the list back after the base settings, in the order
 * writeToParcel wrote it. Callers change the menu through the list that getToolList returns.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.lists.IdMappedList;
import app.option.MenuToolOption;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import paneldata.PanelData;

/**
 * The tools of the main menu, in their order. The menu shows those whose panel is registered.
 * Loading this class registers the main-menu panel, the root of {@link UiStateMenu}.
 */
public class UiConfigMainMenu extends Settings<UiConfigMainMenu.Event> {
    static {
        // Runs once when the class is loaded, so the main-menu panel is registered before any
        // instance of these settings is made.
        UiState.addPanel(new PanelData(MenuToolPanel.TOOL_ID, MenuToolPanel.class));
    }

    private IdMappedList<MenuToolOption> toolList;

    enum Event {
        CONFIG_DIRTY
    }

    public UiConfigMainMenu() {
        super(Event.class);
        // Each option's first argument is its id, and the order of adding sets the menu order,
        // with transform first and brush last.
        toolList = new IdMappedList<>();
        toolList.add(new MenuToolOption("imgly_tool_transform", R.string.editor_tool_transform, ImageSource.create(R.drawable.editor_icon_tool_transform)));
        toolList.add(new MenuToolOption("imgly_tool_filter", R.string.editor_tool_filter, ImageSource.create(R.drawable.editor_icon_tool_filter)));
        toolList.add(new MenuToolOption("imgly_tool_adjustment", R.string.editor_tool_adjustment, ImageSource.create(R.drawable.editor_icon_tool_adjustment)));
        toolList.add(new MenuToolOption("imgly_tool_focus", R.string.editor_tool_focus, ImageSource.create(R.drawable.editor_icon_tool_focus)));
        toolList.add(new MenuToolOption("imgly_tool_sticker_selection", R.string.editor_tool_sticker, ImageSource.create(R.drawable.editor_icon_tool_sticker)));
        toolList.add(new MenuToolOption("imgly_tool_text", R.string.editor_tool_text, ImageSource.create(R.drawable.editor_icon_tool_text)));
        toolList.add(new MenuToolOption("imgly_tool_text_design", R.string.editor_tool_text_design, ImageSource.create(R.drawable.editor_icon_tool_text_design)));
        toolList.add(new MenuToolOption("imgly_tool_overlay", R.string.editor_tool_overlay, ImageSource.create(R.drawable.editor_icon_tool_overlay)));
        toolList.add(new MenuToolOption("imgly_tool_frame", R.string.editor_tool_frame, ImageSource.create(R.drawable.editor_icon_tool_frame)));
        toolList.add(new MenuToolOption("imgly_tool_brush", R.string.editor_tool_brush, ImageSource.create(R.drawable.editor_icon_tool_brush)));
    }

    protected UiConfigMainMenu(Parcel in) {
        // The base settings are read first, matching writeToParcel, which writes them before the
        // list.
        super(in);
        toolList = IdMappedList.fromParcel(in, MenuToolOption.class.getClassLoader());
    }

    @Override
    public boolean checkRevertible() {
        // Reports false whatever the tool list holds.
        return false;
    }

    /**
     * The live list of the menu's tools: edit it to change the menu.
     */
    public IdMappedList<MenuToolOption> getToolList() {
        return toolList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each option, and the Parcel constructor reads them back through
        // IdMappedList.fromParcel with the option class's loader.
        dest.writeList(toolList);
    }

    /**
     * Android uses this to rebuild these settings from a Parcel through the protected constructor.
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<UiConfigMainMenu> CREATOR = new Parcelable.Creator<UiConfigMainMenu>() {
        @Override
        public UiConfigMainMenu createFromParcel(Parcel in) {
            return new UiConfigMainMenu(in);
        }

        @Override
        public UiConfigMainMenu[] newArray(int size) {
            return new UiConfigMainMenu[size];
        }
    };
}
