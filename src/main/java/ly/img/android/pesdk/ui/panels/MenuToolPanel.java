/*
 * Builds the editor's root menu from the configured tool list and opens the tapped tool by pushing
 * its identifier onto UiStateMenu's tool stack. The constructor sets up the filtered list once.
 * Each time the panel view is attached, onAttached binds that list to a horizontal list view, with
 * this panel as the click listener. Only tools whose identifier UiState.findPanel resolves to a
 * panel are listed.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import app.lists.FilteredList;
import app.option.MenuToolOption;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The main menu, the root panel of {@link UiStateMenu}: lists the tools of
 * {@link UiConfigMainMenu} whose panel is registered and opens the tapped one.
 */
public class MenuToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<MenuToolOption> {
    public static final String TOOL_ID = "imgly_tool_mainmenu";

    private final UiConfigMainMenu menuConfig;
    private final UiStateMenu uiStateMenu;
    private final FilteredList<MenuToolOption> registeredTools = new FilteredList<>();

    public MenuToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        menuConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
        uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
        registeredTools.setSource(menuConfig.getToolList());
        // The filter keeps an option only when UiState.findPanel returns a panel for its
        // identifier, so tools without a registered panel do not appear in the menu.
        registeredTools.setFilter(option -> UiState.findPanel(option.getIdentifier()) != null);
    }

    /**
     * The tools the menu shows, in their order.
     */
    public FilteredList<MenuToolOption> getRegisteredTools() {
        return registeredTools;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.editor_panel_option_list;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        HorizontalListView toolList = panelView.findViewById(R.id.option_list);
        OptionAdapter adapter = new OptionAdapter();
        // The adapter is given the filtered list, not the raw config list, so hidden tools cannot
        // be tapped.
        adapter.setItems(registeredTools);
        adapter.setOnItemClickListener(this);
        toolList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(MenuToolOption option) {
        // The tool is opened through UiStateMenu by identifier alone; the option object itself is
        // not kept.
        uiStateMenu.pushToolById(option.getIdentifier());
    }
}
