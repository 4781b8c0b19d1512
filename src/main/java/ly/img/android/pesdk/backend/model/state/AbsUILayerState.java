/*
 * Base for layer settings that report isUiLayer as true. Selection follows the same steps as in
 * AbsLayerSettings, except that selecting registers the layer through selectUiLayer instead of
 * selectLayer; deselection still uses deselectLayer.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

public abstract class AbsUILayerState
    extends AbsLayerSettings {

  public AbsUILayerState() {
    // The parent constructor taking a class has an empty body, so the argument has no effect.
    super(Enum.class);
  }

  protected AbsUILayerState(Parcel parcel) {
    super(parcel);
  }

  @Override
  protected void updateSelection(boolean isSelected, boolean doTriggerUpdate) {
    if (selected != isSelected) {
      selected = isSelected;
      if (selected) {
        Integer key = getStateKey();
        if (key != null) {
          EditorShowState showState = (EditorShowState) getStateModel(EditorShowState.class);
          showState.setCanvasMode(key);
        }
        if (doTriggerUpdate) {
          getLayerList().selectUiLayer(this);
        }
        getLayer().onSelected();
      } else {
        if (doTriggerUpdate) {
          getLayerList().deselectLayer(this);
        }
        getLayer().onDeselected();
      }
    }
  }


  @Override
  public void setSelected(boolean selected) {
    updateSelection(selected, true);
  }

  @Override
  public boolean isUiLayer() {
    return true;
  }

}
