// Stand-in for RxGalleryFinal's MediaBean: a small working replacement written from this app's calls.
package cn.finalteam.rxgalleryfinal.bean;

/** One picked image: the local file it was copied to. */
public class MediaBean {
    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
