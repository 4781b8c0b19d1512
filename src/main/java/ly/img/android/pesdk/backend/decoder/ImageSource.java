package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.view.ContextThemeWrapper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import core.AppContext;
import geometry.Size2;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.utils.BitmapUtils;

/**
 * An image to show or edit: a drawable resource, an image file or content uri, encoded bytes, a
 * {@link CanvasDecoderDrawable} that draws it, or a frame of a video. It reports the image's size
 * and format and decodes bitmaps of it at a requested size.
 */
public class ImageSource implements Parcelable {

    private enum Type {RESOURCE, URI, BYTES, CANVAS, VIDEO_FRAME}

    /**
     * The themed context that resources are read through when a source has no context of its own.
     */
    private static Context themeContext = null;

    private final Type type;
    private int resourceId = 0;
    private Uri uri = null;
    private byte[] data = null;
    private Class<? extends CanvasDecoderDrawable> drawableClass = null;
    private VideoSource videoSource = null;
    private int frameTimeInMs = 0;

    private Context context = null;
    private boolean fixExifRotation = false;
    private CanvasDecoder canvasDecoder = null;

    private Size2 size = null;
    private ImageFileFormat imageFormat = null;
    private int exifRotation = 0;

    private ImageSource(Type type) {
        this.type = type;
    }

    public static ImageSource create(int resourceId) {
        ImageSource source = new ImageSource(Type.RESOURCE);
        source.resourceId = resourceId;
        return source;
    }

    public static ImageSource create(Uri uri) {
        ImageSource source = new ImageSource(Type.URI);
        source.uri = uri;
        return source;
    }

    public static ImageSource create(Class<? extends CanvasDecoderDrawable> drawableClass) {
        ImageSource source = new ImageSource(Type.CANVAS);
        source.drawableClass = drawableClass;
        return source;
    }

    /**
     * The frame of a video at the given time.
     */
    public static ImageSource create(VideoSource videoSource, int timeInMs) {
        ImageSource source = new ImageSource(Type.VIDEO_FRAME);
        source.videoSource = videoSource;
        source.frameTimeInMs = timeInMs;
        return source;
    }

    /**
     * An image given as base64 encoded file bytes.
     */
    public static ImageSource createFromBase64String(String base64) {
        ImageSource source = new ImageSource(Type.BYTES);
        source.data = Base64.decode(base64, Base64.DEFAULT);
        return source;
    }

    /**
     * Sets the themed context through which resources are read, e.g. the editor's theme.
     */
    public static void setContextThemeWrapper(ContextThemeWrapper wrapper) {
        themeContext = wrapper;
    }

    public Context getContext() {
        if (context != null) {
            return context;
        }
        return themeContext != null ? themeContext : AppContext.get();
    }

    /**
     * The context that a drawn source gives its drawable, and that resources are read through.
     */
    public synchronized void setContext(Context context) {
        this.context = context;
        canvasDecoder = null;
        size = null;
    }

    public int getResourceId() {
        return type == Type.RESOURCE ? resourceId : 0;
    }

    /**
     * Makes sizes and bitmaps follow the EXIF orientation of the image (a photo taken sideways).
     */
    public void fixExifRotation() {
        fixExifRotation = true;
        invalidate();
    }

    /**
     * Forgets the decoded size and format, and recreates a drawn image, so they are read again.
     */
    public synchronized void invalidate() {
        size = null;
        imageFormat = null;
        if (canvasDecoder != null) {
            canvasDecoder.invalidate();
        }
    }

    /**
     * The class that draws the image, for a drawn source; else null.
     */
    public Class<? extends CanvasDecoderDrawable> getDrawableClass() {
        return drawableClass;
    }

    public boolean isVector() {
        return type == Type.CANVAS;
    }

    /**
     * The number of variants of the image: a source holds one image.
     */
    public int getVariantCount() {
        return 1;
    }

    /**
     * @return true if this is an image that can be decoded (a video or another file is not)
     */
    public boolean isSupportedImage() {
        return getImageFormat() != ImageFileFormat.UNSUPPORTED;
    }

    public ImageFileFormat getImageFormat() {
        readInfo();
        return imageFormat;
    }

    /**
     * The size of the image, rotated by its EXIF orientation when that is fixed; 0x0 if it cannot
     * be read.
     */
    public Size2 getSize() {
        readInfo();
        return size;
    }

    private synchronized void readInfo() {
        if (size != null) {
            return;
        }
        ImageFileFormat format = ImageFileFormat.UNSUPPORTED;
        Size2 readSize = Size2.ZERO;
        exifRotation = 0;
        switch (type) {
            case CANVAS:
                readSize = getCanvasDecoder().getSize();
                format = ImageFileFormat.PNG;
                break;
            case VIDEO_FRAME:
                VideoSource.FormatInfo info = videoSource.fetchFormatInfo();
                if (info != null) {
                    readSize = info.getRotatedSize();
                    format = ImageFileFormat.JPEG;
                }
                break;
            case RESOURCE:
                if (BitmapUtils.isXml(resourceId)) {
                    // A drawable described in xml (vector, shape) is drawn with transparency.
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        readSize = new Size2(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1));
                        format = ImageFileFormat.PNG;
                    }
                    break;
                }
                // fall through: a bitmap resource is read like a file
            default:
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream stream = openStream()) {
                    BitmapFactory.decodeStream(stream, null, options);
                } catch (IOException | RuntimeException ignored) {
                    // a missing or unreadable file is no image
                }
                format = ImageFileFormat.fromMimeType(options.outMimeType);
                if (format != ImageFileFormat.UNSUPPORTED) {
                    if (fixExifRotation) {
                        exifRotation = readExifRotation();
                    }
                    readSize = exifRotation % 180 == 0
                            ? new Size2(options.outWidth, options.outHeight)
                            : new Size2(options.outHeight, options.outWidth);
                }
        }
        imageFormat = format;
        size = readSize;
    }

    private InputStream openStream() throws IOException {
        if (type == Type.RESOURCE) {
            return getResources().openRawResource(resourceId);
        } else if (type == Type.BYTES) {
            return new ByteArrayInputStream(data);
        } else if (uri == null) {
            throw new IOException("no uri");
        } else if (uri.getScheme() == null) {
            return new FileInputStream(uri.toString());
        }
        InputStream stream = getContext().getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("cannot open " + uri);
        }
        return stream;
    }

    private int readExifRotation() {
        try (InputStream stream = openStream()) {
            switch (new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private synchronized CanvasDecoder getCanvasDecoder() {
        if (canvasDecoder == null) {
            canvasDecoder = new CanvasDecoder(getContext(), drawableClass);
        }
        return canvasDecoder;
    }

    private Resources getResources() {
        return getContext().getResources();
    }

    /**
     * @return the whole image at its full size, or null if it cannot be decoded
     */
    public Bitmap getBitmap() {
        Size2 size = getSize();
        return getBitmap(size.width, size.height, false);
    }

    /**
     * Decodes the image at least as large as the requested size where the image is as large,
     * subsampled by a power of two to save memory.
     *
     * @param forceExactSize if true the result is scaled to fit the requested size exactly
     * @return the bitmap, or null if the image cannot be decoded
     */
    public Bitmap getBitmap(int width, int height, boolean forceExactSize) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Size2 size = getSize();
        Bitmap bitmap;
        switch (type) {
            case CANVAS:
                return getCanvasDecoder().getBitmap(width, height, forceExactSize, null);
            case VIDEO_FRAME:
                bitmap = decodeVideoFrame();
                break;
            case RESOURCE:
                if (BitmapUtils.isXml(resourceId)) {
                    bitmap = BitmapUtils.drawableToBitmap(getResources(), resourceId);
                    break;
                }
                // fall through
            default:
                if (size.width <= 0 || size.height <= 0) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                while (size.width / (options.inSampleSize * 2) >= width
                        && size.height / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
                try (InputStream stream = openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                if (bitmap != null && exifRotation != 0) {
                    Matrix rotation = new Matrix();
                    rotation.setRotate(exifRotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
                }
        }
        if (bitmap == null || !forceExactSize) {
            return bitmap;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int scaledWidth = Math.max(Math.round(bitmap.getWidth() * scale), 1);
        int scaledHeight = Math.max(Math.round(bitmap.getHeight() * scale), 1);
        if (scaledWidth == bitmap.getWidth() && scaledHeight == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    private Bitmap decodeVideoFrame() {
        try (MediaMetadataRetriever retriever = videoSource.createMetadataRetriever()) {
            return retriever.getFrameAtTime(frameTimeInMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A resource is read as its drawable, through the themed context; other sources as a bitmap.
     */
    public Drawable getDrawable() {
        if (type == Type.RESOURCE) {
            try {
                return getContext().getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        if (type == Type.CANVAS) {
            return getCanvasDecoder().getDrawable();
        }
        Bitmap bitmap = getBitmap();
        return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImageSource)) {
            return false;
        }
        ImageSource source = (ImageSource) other;
        return type == source.type && resourceId == source.resourceId && frameTimeInMs == source.frameTimeInMs
                && java.util.Objects.equals(uri, source.uri) && java.util.Arrays.equals(data, source.data)
                && drawableClass == source.drawableClass && java.util.Objects.equals(videoSource, source.videoSource);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, resourceId, uri, drawableClass, videoSource, frameTimeInMs) * 31 + java.util.Arrays.hashCode(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeInt(resourceId);
        dest.writeParcelable(uri, flags);
        dest.writeByteArray(data);
        dest.writeString(drawableClass != null ? drawableClass.getName() : null);
        dest.writeParcelable(videoSource, flags);
        dest.writeInt(frameTimeInMs);
        dest.writeByte((byte) (fixExifRotation ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected ImageSource(Parcel in) {
        type = Type.values()[in.readInt()];
        resourceId = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        data = in.createByteArray();
        String className = in.readString();
        if (className != null) {
            try {
                drawableClass = (Class<? extends CanvasDecoderDrawable>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("drawable class is gone: " + className, e);
            }
        }
        videoSource = in.readParcelable(VideoSource.class.getClassLoader());
        frameTimeInMs = in.readInt();
        fixExifRotation = in.readByte() == 1;
    }

    public static final Parcelable.Creator<ImageSource> CREATOR = new Parcelable.Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel in) {
            return new ImageSource(in);
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };
}
