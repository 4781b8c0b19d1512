package ly.img.android.pesdk.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Shows a list of {@link AdapterItem}s: each item names its layout and its view holder class. A
 * {@link DataSourceArrayList} given as items is followed while it changes.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> implements DataSourceArrayList.Callback {

    /**
     * The flavor items are asked their layout for, in a plain option list.
     */
    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";

    /**
     * The flavor items are asked their layout for, in a list that shows them in detail.
     */
    public static final String FLAVOR_DETAIL_LIST = "FLAVOR_DETAIL_LIST";

    private List<? extends AdapterItem> items = Collections.emptyList();
    private final SparseArray<Class<? extends OptionViewHolder>> holderClasses = new SparseArray<>();
    private AdapterItem selectedItem;
    private OptionClickListener optionClickListener;
    private String flavor = FLAVOR_OPTION_LIST;
    private RecyclerView recyclerView;
    private AdapterItem scrollTarget;

    public void setItems(List<? extends AdapterItem> items) {
        if (this.items instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.items).removeCallback(this);
        }
        this.items = items != null ? items : Collections.<AdapterItem>emptyList();
        if (this.items instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.items).addCallback(this);
        }
        notifyDataSetChanged();
    }

    public List<? extends AdapterItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OptionClickListener<? extends AdapterItem> listener) {
        this.optionClickListener = listener;
    }

    /**
     * In detail mode the items are asked their layout for the detail list flavor.
     */
    public void setDetailMode(boolean detailMode) {
        flavor = detailMode ? FLAVOR_DETAIL_LIST : FLAVOR_OPTION_LIST;
    }

    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    public int indexOf(AdapterItem item) {
        return items.indexOf(item);
    }

    /**
     * Marks the item as selected and redraws the items whose selection changed.
     */
    public void setSelectedItem(AdapterItem item) {
        int oldPosition = getSelectedPosition();
        selectedItem = item;
        int newPosition = getSelectedPosition();
        if (oldPosition != newPosition) {
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            if (newPosition >= 0) {
                notifyItemChanged(newPosition);
            }
        }
    }

    /**
     * Scrolls the list that shows this adapter to the item; before the adapter is set on a list,
     * once it is.
     */
    public void scrollToItem(AdapterItem item) {
        scrollTarget = item;
        int position = item == null ? -1 : items.indexOf(item);
        if (recyclerView != null && position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scrollToItem(scrollTarget);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public int getSelectedPosition() {
        return selectedItem == null ? -1 : items.indexOf(selectedItem);
    }

    /**
     * Binds the item again, after its content changed.
     */
    public void invalidateItem(AdapterItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = items.get(position);
        int layout = item.indexOfIdentifier(flavor);
        holderClasses.put(layout, item.getSettingsClass());
        return layout;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        try {
            OptionViewHolder holder = holderClasses.get(viewType).getConstructor(View.class).newInstance(view);
            if (holder instanceof EntityViewHolder && parent instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
                ((EntityViewHolder<?, ?>) holder).isInVerticalLayout = layoutManager != null && layoutManager.canScrollVertically();
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("View holder " + holderClasses.get(viewType) + " needs a public constructor taking the item view", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        AdapterItem item = items.get(position);
        holder.bind(this, item, item.equals(selectedItem));
    }

    @SuppressWarnings("unchecked")
    void dispatchClick(AdapterItem item) {
        if (optionClickListener != null) {
            optionClickListener.onItemClick(item);
        }
    }

    @Override
    public void onChanged(List<?> list) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemAdded(List<?> list, int pos) {
        notifyItemInserted(pos);
    }

    @Override
    public void onListItemAdded(List<?> list, int pos) {
    }

    @Override
    public void onListItemChanged(List<?> list, int pos) {
        notifyItemChanged(pos);
    }

    @Override
    public void onItemRemoved(List<?> list, int pos) {
        notifyDataSetChanged();
    }

    @Override
    public void onRangeInserted(List<?> list, int fromIndex, int toIndex) {
        notifyItemRangeInserted(fromIndex, toIndex - fromIndex);
    }

    @Override
    public void onRangeRemoved(List<?> list, int fromIndex, int toIndex) {
        notifyDataSetChanged();
    }

    @Override
    public void onRangeChanged(List<?> list, int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    /**
     * Called with the item the user tapped.
     */
    public interface OptionClickListener<T extends AdapterItem> {
        void onItemClick(T item);
    }

    /**
     * A view holder the adapter binds an item to.
     */
    public abstract static class OptionViewHolder extends RecyclerView.ViewHolder {
        public OptionViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(OptionAdapter adapter, AdapterItem item, boolean selected);
    }

    /**
     * View holder of one item type: {@link #bindData(Object)} shows the item at once, and the data
     * from {@link #createAsyncData(Object)}, made on the worker thread, is shown when it is ready.
     *
     * @param <T> the item type
     * @param <D> the type of the data made off the main thread
     */
    public abstract static class EntityViewHolder<T, D> extends OptionViewHolder {
        protected final float uiDensity;
        /**
         * Set by holders whose views take touches themselves.
         */
        protected boolean receiveTouches = false;
        /**
         * True while the item view is attached to the window; meanwhile the holder gets the calls
         * of its class from the state handler.
         */
        protected boolean isAttached = false;
        /**
         * True in a list that runs from top to bottom.
         */
        protected boolean isInVerticalLayout = false;
        private final StateHandler stateHandler;
        private OptionAdapter adapter;
        private T entity;

        public EntityViewHolder(View itemView) {
            super(itemView);
            uiDensity = itemView.getResources().getDisplayMetrics().density;
            stateHandler = StateHandler.fromViewContext(itemView.getContext());
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    isAttached = true;
                    stateHandler.register(EntityViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    isAttached = false;
                    stateHandler.unregister(EntityViewHolder.this);
                }
            });
        }

        public StateHandler getStateHandler() {
            return stateHandler;
        }

        @SuppressWarnings("unchecked")
        @Override
        final void bind(OptionAdapter adapter, AdapterItem item, boolean selected) {
            this.adapter = adapter;
            final T boundEntity = (T) item;
            entity = boundEntity;
            bindData(boundEntity);
            setSelectedState(selected);
            new ThreadUtils.NamedTask("OptionPreview" + System.identityHashCode(this)) {
                @Override
                public void run() {
                    final D data = createAsyncData(boundEntity);
                    if (data != null) {
                        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                            @Override
                            public void run() {
                                if (entity == boundEntity) {
                                    bindData(boundEntity, data);
                                }
                            }
                        });
                    }
                }
            }.start();
        }

        protected abstract void bindData(T entity);

        protected void bindData(T entity, D data) {
        }

        protected D createAsyncData(T entity) {
            return null;
        }

        public abstract void setSelectedState(boolean isSelected);

        /**
         * Selects the bound item in the adapter, if the item can be selected.
         */
        protected void dispatchSelection() {
            AdapterItem item = (AdapterItem) entity;
            if (adapter != null && item.isChecked()) {
                adapter.setSelectedItem(item);
            }
        }

        /**
         * Binds the item again, e.g. after its content changed.
         */
        protected void dispatchInvalidate() {
            if (adapter != null) {
                adapter.invalidateItem((AdapterItem) entity);
            }
        }

        protected void dispatchOnItemClick() {
            if (adapter != null) {
                adapter.dispatchClick((AdapterItem) entity);
            }
        }
    }
}
