/*
 * Contract for parcelable option items that report their enabled and checked state, attach to a
 * view and name their view holder class.
 */
package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

public interface AdapterItem extends Parcelable {

    int indexOfIdentifier(String identifier);
    void attachView(View view);
    boolean isEnabled();
    boolean isChecked();
    void setChecked(boolean clicked);
    Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass();
}
