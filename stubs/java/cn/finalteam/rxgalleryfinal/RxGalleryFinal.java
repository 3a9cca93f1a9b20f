// Stand-in for RxGalleryFinal: a small working replacement written from this app's calls.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

/**
 * Picks images through the platform's picker (started by MediaActivity). The subscribed disposable
 * gets an ImageRadioResultEvent (radio) or ImageMultipleResultEvent (multiple) on the main thread,
 * each image copied to a file in the cache dir; nothing is delivered when the user cancels.
 */
public class RxGalleryFinal {
    private final Context context;
    private String mimeType;
    private boolean multiple;
    private int maxSize = Integer.MAX_VALUE;
    private RxBusResultDisposable<?> disposable;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        mimeType = "image/*";
        return this;
    }

    public RxGalleryFinal radio() {
        multiple = false;
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    /** At most this many images are delivered in multiple mode. */
    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** The platform picker draws its own thumbnails, so the loader type changes nothing. */
    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<?> disposable) {
        this.disposable = disposable;
        return this;
    }

    public void openGallery() {
        MediaActivity.start(context, mimeType, multiple ? maxSize : 1, multiple, disposable);
    }
}
