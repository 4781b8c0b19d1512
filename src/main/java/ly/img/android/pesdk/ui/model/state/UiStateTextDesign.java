/*
 * Text design tool state with two lazily defaulted fields, the design name and the spacing, and
 * fluent setters that return this without sending a change notification.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Null fields mean not chosen yet. Getters fill them from UiConfigTextDesign, which onManagerAttached
 * must have set first.
 */
public class UiStateTextDesign extends ImglyState {
    private String designName = null;
    private Integer spacing = null;
    private UiConfigTextDesign uiConfig = null;

    @Override
    protected void onManagerAttached(StateHandler stateHandler) {
        super.onManagerAttached(stateHandler);
        uiConfig = stateHandler.getStateModel(UiConfigTextDesign.class);
    }

    public String getDesignName() {
        if (designName == null) {
            // The config's default layout id is cached here, so later config changes are not
            // picked up until the field is set back to null.
            designName = uiConfig.getDefaultLayoutId();
        }
        return designName;
    }

    public int getSpacing() {
        if (spacing == null) {
            spacing = uiConfig.getDefaultTextColor();
        }
        return spacing;
    }

    public UiStateTextDesign setDesignName(String designName) {
        this.designName = designName;

        return this;
    }

    /**
     * Takes an Integer so that null can clear the choice.
     */
    public UiStateTextDesign setSpacing(Integer spacing) {
        this.spacing = spacing;

        return this;
    }
}
