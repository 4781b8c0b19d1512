/*
 * Shows the transform tool. Its angle slider, flip buttons and aspect list write straight to
 * TransformSettings. On attach it puts the settings in edit mode, wires the views found in the
 * layout, selects the current aspect and passes the slider's screen y to updateStageOverlapping;
 * edit mode is cleared again before detach. The refresh methods work in the other direction and
 * are called by TransformToolPanelUpdater when the aspect or the flip state changes. While the
 * image is flipped horizontally the slider shows the angle negated, and both writing and reading
 * apply that negation.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import app.fonts.Asset;
import app.fonts.Crop;
import app.option.FreeCropOption;
import app.option.NamedOption;
import app.option.SelectionStore;
import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.LayerTypeAnimatorListener;


public class TransformToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<NamedOption>, View.OnClickListener, AdjustSlider.ChangeListener {
    private static final int layoutResId;
    private TransformSettings transformSettings;
    private AssetConfig assetConfig;
    private UiConfigAspect aspectConfig;
    private AdjustSlider angleSlider;
    private HorizontalListView aspectList;
    private OptionAdapter aspectAdapter;
    private ImageSourceView verticalFlipView;
    private ImageSourceView horizontalFlipView;

    static {
        layoutResId = R.layout.transform_panel;
    }

    public TransformToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        aspectConfig = stateHandler.getStateModel(UiConfigAspect.class);
        transformSettings = stateHandler.getStateModel(TransformSettings.class);
    }

    @Override
    public void onSliderChange(AdjustSlider slider, float value, boolean fromUser) {
        if (transformSettings.isHorizontalFlipped()) {
            transformSettings.setAngle(-value);
        } else {
            transformSettings.setAngle(value);
        }
    }

    @Override
    protected Animator createExitAnimator(View uiView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(uiView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(uiView, "translationY", 0f, uiView.getHeight())
        );
        animatorSet.addListener(new LayerTypeAnimatorListener(uiView));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(View uiView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(uiView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(uiView, "translationY", uiView.getHeight(), 0f)
        );
        animatorSet.addListener(new LayerTypeAnimatorListener(uiView));

        // The current panel is read without a null check, so a panel must be on the menu stack
        // when this runs. A duration of 0 makes the panel appear at once when that panel is the
        // transform tool.
        String stackIdentifier = getStateHandler().getStateModel(UiStateMenu.class).getCurrentPanel().getId();
        if ("imgly_tool_transform".equals(stackIdentifier)) {
            animatorSet.setDuration(0L);
        } else {
            animatorSet.setDuration(300L);
        }
        return animatorSet;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{TransformSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    /**
     * Finds the option whose id matches the aspect's versioned id, selects it, and scrolls so it
     * sits two places in from the start: position 5 scrolls to index 3, and positions 0 to 2
     * scroll to 0. It uses aspectAdapter and aspectList, which onAttached sets only when the list
     * exists in the layout.
     */
    protected void refreshAspects() {
        Asset aspect = transformSettings.getAspect();

        FreeCropOption freeCropOption = (FreeCropOption) aspectConfig.getAspects().findById(aspect.getVersionedId());
        // For an option that also stores a selection, the chosen id is passed in and its row is
        // redrawn before the selection moves.
        if (freeCropOption instanceof SelectionStore) {
            ((SelectionStore) freeCropOption).select(aspect.getVersionedId());
            aspectAdapter.invalidateItem(freeCropOption);
        }
        aspectAdapter.setSelectedItem(freeCropOption);

        int position = aspectAdapter.getSelectedPosition();

        aspectList.scrollToIndex(Math.max(position - 2, 0));
    }

    @Override
    public void onItemClick(NamedOption namedOption) {
        Crop category = namedOption.convert(assetConfig.getAssetMap(Crop.class));
        if (category != null) {
            transformSettings.setAspect(category);
        } else if ("imgly_crop_reset".equals(namedOption.getIdentifier())) {
            transformSettings.resetAspect();
        }
    }

    protected void refreshAngleSlider() {
        if (transformSettings.isHorizontalFlipped()) {
            angleSlider.setValue(-transformSettings.getAngle());
        } else {
            angleSlider.setValue(transformSettings.getAngle());
        }
    }

    @Override
    protected void onAttached(Context context, View uiView) {
        super.onAttached(context, uiView);

        // Edit mode is switched on before any view is wired and switched off in onBeforeDetach, so
        // it covers the whole time the panel is shown.
        transformSettings.setInEditMode(true);

        angleSlider = uiView.findViewById(R.id.angle_slider);
        aspectList = uiView.findViewById(R.id.option_list);
        horizontalFlipView = uiView.findViewById(R.id.horizontal_flip_button);
        verticalFlipView = uiView.findViewById(R.id.vertical_flip_button);

        if (horizontalFlipView != null) {
            horizontalFlipView.setImageSource(ImageSource.create(R.drawable.transform_flip_horizontal));
            horizontalFlipView.setOnClickListener(this);
        }

        if (verticalFlipView != null) {
            verticalFlipView.setImageSource(ImageSource.create(R.drawable.transform_flip_vertical));
            verticalFlipView.setOnClickListener(this);
        }

        if (angleSlider != null) {
            // The range is -45 to 45. The value is set from the settings before the listener is
            // attached, so this first value is not written back through onSliderChange.
            angleSlider.setMin(-45);
            angleSlider.setMax(45);
            refreshAngleSlider();
            angleSlider.setChangeListener(this);
        }

        if (aspectList != null) {
            aspectAdapter = new OptionAdapter();
            aspectAdapter.setItems(aspectConfig.getAspects());
            // The initial selection uses the same versioned-id lookup as refreshAspects, but does
            // not scroll.
            aspectAdapter.setSelectedItem(aspectConfig.getAspects().findById(transformSettings.getAspect().getVersionedId()));
            aspectAdapter.setOnItemClickListener(this);
            aspectList.setAdapter(aspectAdapter);
        }

        if (angleSlider != null) {
            // getLocationOnScreen fills the array with the screen x and y; only y goes to
            // updateStageOverlapping.
            int[] viewLocationInWindow = new int[2];
            angleSlider.getLocationOnScreen(viewLocationInWindow);
            updateStageOverlapping(viewLocationInWindow[1]);
        }
    }

    @Override
    protected int onBeforeDetach(View uiView, boolean canceled) {
        // Edit mode ends before the base detach runs, whether or not the close was canceled.
        transformSettings.setInEditMode(false);
        return super.onBeforeDetach(uiView, canceled);
    }

    @Override
    protected void onDetached() {

    }

    @Override
    public void onClick(View view) {
        // One listener serves both flip buttons, so the view id tells them apart.
        if (view.getId() == R.id.vertical_flip_button) {
            transformSettings.flipVertical();
        } else if (view.getId() == R.id.horizontal_flip_button) {
            transformSettings.flipHorizontal();
        }
    }
}
