package tools;

import android.content.Intent;

/**
 * Builds the intent that lets the user pick images from the gallery.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    public static Intent createIntent(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }
}
