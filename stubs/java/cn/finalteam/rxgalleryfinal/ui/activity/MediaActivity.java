// Stand-in for RxGalleryFinal's gallery activity: a small working replacement written from this app's calls.
package cn.finalteam.rxgalleryfinal.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A transparent activity (manifest theme @android:style/Theme.Translucent.NoTitleBar) that opens the
 * platform image picker (ACTION_GET_CONTENT, else ACTION_PICK), copies the picked content to cache
 * files off the main thread and delivers the result event to the pending disposable.
 */
public class MediaActivity extends Activity {
    /**
     * RxGalleryFinal's activity draws its own media grid; this stub instead hands the choice to
     * whichever app answers ACTION_GET_CONTENT, so the screen and its behaviour depend on that
     * app.
     */
    private static final int REQUEST_PICK = 1;
    private static final String EXTRA_TYPE = "type", EXTRA_MAX = "max", EXTRA_MULTIPLE = "multiple";
    private static RxBusResultDisposable<?> pending;

    public static void start(Context context, String type, int max, boolean multiple, RxBusResultDisposable<?> disposable) {
        pending = disposable;
        Intent intent = new Intent(context, MediaActivity.class).putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_MAX, max).putExtra(EXTRA_MULTIPLE, multiple);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        if (getIntent().getBooleanExtra(EXTRA_MULTIPLE, false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type), REQUEST_PICK);
            } catch (ActivityNotFoundException none) {
                finish();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RxBusResultDisposable<Object> disposable = (RxBusResultDisposable<Object>) pending;
        pending = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && disposable != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = Math.max(0, getIntent().getIntExtra(EXTRA_MAX, 1));
            // The picker app sets no count limit, so extra picks are dropped here, while
            // RxGalleryFinal stops selection in its own grid at maxSize.
            List<Uri> picked = uris.size() > max ? uris.subList(0, max) : uris;
            boolean multiple = getIntent().getBooleanExtra(EXTRA_MULTIPLE, false);
            ContentResolver resolver = getContentResolver();
            File dir = getCacheDir();
            Observable.fromCallable(() -> {
                List<MediaBean> beans = new ArrayList<>();
                for (Uri uri : picked) beans.add(new MediaBean(copy(resolver, uri, dir)));
                return multiple ? new ImageMultipleResultEvent(beans)
                        : new ImageRadioResultEvent(beans.isEmpty() ? null : beans.get(0));
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);
        }
        finish();
    }

    /**
     * RxGalleryFinal's MediaBean path names the media file on storage; this stub names a new copy
     * in the cache dir instead.
     */
    private static String copy(ContentResolver resolver, Uri uri, File dir) throws IOException {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(dir, "gallery_" + System.nanoTime() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }
}
