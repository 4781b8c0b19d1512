/*
 * RecyclerView adapter that reports zero items, so there are no positions to bind, and its bind
 * method does nothing.
 */
package ly.img.android.pesdk.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dummy adapter that does not show any options
 */
public class EmptyAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder wraps the parent group itself rather than a new child view, and its toString
        // returns the text "null".
        return new RecyclerView.ViewHolder(parent) {
            @Override
            public String toString() {
                return "null";
            }
        };
    }
}
