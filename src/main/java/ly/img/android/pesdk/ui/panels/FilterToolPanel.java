/*
 * Builds the list the user sees from the configured filters. The constructor falls back to one
 * entry per registered effect when the config lists none. When the panel attaches, it expands only
 * the folders that hold the current filter, fills shownItems, and sets the intensity bar from the
 * settings. A folder tap toggles that folder and rebuilds shownItems. A filter tap sets the filter
 * in FilterSettings and shows or hides the bar. Bar progress becomes an intensity from 0 to 1.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import app.lists.IdMappedList;
import app.option.FolderOption;
import app.option.ImageFilterOption;
import app.option.NamedOption;
import assetmap.AssetMap;
import effectmodel.AbsEffect;
import filter.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * The filter tool: lists the filters of {@link UiConfigFilter} (the registered effects when the
 * config names none), with folders that open in place, and sets the picked filter and its
 * intensity in {@link FilterSettings}.
 */
public class FilterToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<NamedOption>, SeekBar.OnSeekBarChangeListener {
    public static final String TOOL_ID = "imgly_tool_filter";

    private final FilterSettings filterSettings;
    private final AssetMap<AbsEffect> effects;
    private final IdMappedList<NamedOption> filters;
    /**
     * The shown items: the config's list with the items of open folders after their folder.
     */
    private final DataSourceArrayList<NamedOption> shownItems = new DataSourceArrayList<>();
    private OptionAdapter adapter;
    private SeekBar intensityBar;

    public FilterToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        filterSettings = stateHandler.getStateModel(FilterSettings.class);
        effects = stateHandler.getStateModel(AssetConfig.class).getAssetMap(AbsEffect.class);
        filters = stateHandler.getStateModel(UiConfigFilter.class).getFilters();
        // With no configured filters, each registered effect gets an entry with its id and label.
        if (filters.isEmpty()) {
            for (AbsEffect effect : effects.toList()) {
                filters.add(new ImageFilterOption(effect.getAssetId(), effect.getLabel()));
            }
        }
    }

    /**
     * The items the list shows, in their order.
     */
    public DataSourceArrayList<NamedOption> getShownItems() {
        return shownItems;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.filter_panel;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{FilterSettings.class};
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        String selectedId = filterSettings.getFilterValue2().getAssetId();
        for (NamedOption item : filters) {
            if (item instanceof FolderOption) {
                ((FolderOption<?>) item).setExpanded(((FolderOption<?>) item).getItems().findById(selectedId) != null);
            }
        }
        showItems();
        intensityBar = panelView.findViewById(R.id.filter_intensity);
        // Intensity from 0 to 1 maps to progress: with a max of 100, an intensity of 0.75 becomes
        // 75.
        intensityBar.setProgress(Math.round(filterSettings.getFilterIntensity() * intensityBar.getMax()));
        // The listener is attached after the initial setProgress, so that call doesn't write back
        // to the settings.
        intensityBar.setOnSeekBarChangeListener(this);
        updateIntensityBar();

        HorizontalListView listView = panelView.findViewById(R.id.option_list);
        adapter = new OptionAdapter();
        // showItems refills this same list with setAll instead of replacing it, so the adapter
        // keeps the list the panel edits.
        adapter.setItems(shownItems);
        adapter.setOnItemClickListener(this);
        // Marks the current filter's entry, looked up by its id.
        adapter.setSelectedItem(filters.findById(selectedId, true));
        listView.setAdapter(adapter);
    }

    private void showItems() {
        // Example: filters [A, folder F with x and y, expanded, B] become [A, F, x, y, B]; a
        // collapsed F gives [A, F, B].
        DataSourceArrayList<NamedOption> items = new DataSourceArrayList<>();
        for (NamedOption item : filters) {
            items.add(item);
            if (item instanceof FolderOption && ((FolderOption<?>) item).isExpanded()) {
                items.addAll(((FolderOption<?>) item).getItems());
            }
        }
        shownItems.setAll(items);
    }

    /**
     * The slider shows while the filter has an intensity.
     */
    private void updateIntensityBar() {
        // Filters without an intensity entry hide the bar but keep its space in the layout.
        boolean hasIntensity = filterSettings.getFilterValue2() instanceof AbsEffect.IntensityEntry;
        intensityBar.setVisibility(hasIntensity ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(NamedOption item) {
        if (item instanceof FolderOption) {
            FolderOption<?> folder = (FolderOption<?>) item;
            folder.setExpanded(!folder.isExpanded());
            showItems();
        } else {
            // convert looks the entry up among the registered effects; if it finds none (null),
            // the tap changes nothing.
            AbsEffect effect = item.convert(effects);
            if (effect != null) {
                filterSettings.setFilter(effect);
                updateIntensityBar();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress over max, for example 50/100 = 0.5. fromUser isn't checked, so every change is
        // written.
        filterSettings.setFilterIntensity(progress / (float) seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
