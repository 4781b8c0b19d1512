package ly.img.android.pesdk.backend.model.state.manager;

/**
 * A state model of the running editor that is not kept in the saved settings, e.g. UI state.
 */
public abstract class ImglyState extends StateModel<Enum<?>> {
    public ImglyState() {
    }
}
