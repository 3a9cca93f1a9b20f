// Stand-in for RxGalleryFinal's ImageLoaderType: a small working replacement written from this app's calls.
package cn.finalteam.rxgalleryfinal.imageloader;

/** Which loader draws the gallery's thumbnails; the stand-in's platform picker draws its own. */
public enum ImageLoaderType {
    GLIDE
}
