package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.state2.PooledLayerList;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * The layers of the image (brush, stickers, texts ...) in drawing order, and the one that is
 * currently selected.
 */
public class LayerListSettings extends ImglySettings {
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel source) {
            return new LayerListSettings(source);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    private final PooledLayerList layers = new PooledLayerList(this);
    private AbsLayerSettings currentLayer = null;
    private final Set<AbsLayerSettings> lockedLayers = Collections.synchronizedSet(new HashSet<>());

    public LayerListSettings() {
        super();
    }

    protected LayerListSettings(Parcel parcel) {
        super(parcel);
    }

    /**
     * The layers in drawing order; lock on the list while going through it.
     */
    public PooledLayerList getLayers() {
        return layers;
    }

    public AbsLayerSettings getCurrentLayer() {
        return currentLayer;
    }

    /**
     * Selects the layer, or deselects the current one for null.
     */
    public void setCurrentLayer(AbsLayerSettings layer) {
        if (layer != null) {
            layer.setSelected(true);
        } else if (currentLayer != null) {
            currentLayer.setSelected(false);
        }
    }

    /**
     * Adds the layer on top and selects it.
     */
    public void addLayer(AbsLayerSettings layer) {
        synchronized (layers) {
            layers.add(layer);
        }
        layer.setParentSettings(getStateHandler());
        layer.notifyShowing();
        notifyLayersChanged();
        // the added layer is the one being edited
        setCurrentLayer(layer);
    }

    public void removeLayer(AbsLayerSettings layer) {
        boolean removed;
        synchronized (layers) {
            removed = layers.remove(layer);
        }
        if (removed) {
            layer.notifyHiding();
            deselectLayer(layer);
            notifyLayersChanged();
        }
    }

    /**
     * Called by the layer when it is selected: the layer selected before is deselected.
     */
    void selectLayer(AbsLayerSettings layer) {
        AbsLayerSettings previous = currentLayer;
        if (previous == layer) {
            notifyStateChanged("LayerListSettings.RESELECTED_LAYER");
            return;
        }
        currentLayer = layer;
        if (previous != null) {
            previous.setSelected(false);
        }
        notifyStateChanged("LayerListSettings.SELECTED_LAYER");
    }

    /**
     * Called by a UI layer (e.g. the colour pipette) when it is selected: it joins the list, if it
     * is not in it yet, and becomes the selected layer.
     */
    void selectUiLayer(AbsUILayerState layer) {
        boolean added;
        synchronized (layers) {
            added = !layers.contains(layer) && layers.add(layer);
        }
        if (added) {
            layer.setParentSettings(getStateHandler());
            notifyLayersChanged();
        }
        selectLayer(layer);
    }

    /**
     * Called by the layer when it is deselected.
     */
    void deselectLayer(AbsLayerSettings layer) {
        if (currentLayer == layer) {
            currentLayer = null;
            notifyStateChanged("LayerListSettings.SELECTED_LAYER");
        }
    }

    public boolean isLayerLocked(AbsLayerSettings layer) {
        return layer != null && lockedLayers.contains(layer);
    }

    /**
     * Locks the layer, or unlocks a locked one.
     */
    public void toggleLayerLock(AbsLayerSettings layer) {
        if (!lockedLayers.remove(layer)) {
            lockedLayers.add(layer);
        }
        notifyLayersChanged();
    }

    public void notifyLayersChanged() {
        notifyStateChanged("LayerListSettings.LAYER_LIST");
    }
}
