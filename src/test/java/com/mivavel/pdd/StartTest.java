package com.mivavel.pdd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivavel.pdd.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.jaaksi.pickerview.widget.PickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as the README's start command runs it (this test is that command):
 * App and MainActivity against the stand-in server, the Snatch tab showing the server's goods in the
 * city it resolved from the device position. Prints the first screen's texts and writes a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void startsOnSnatchTabWithGoodsOfTheLocatedCity() throws Exception {
        assertEquals(5, PickerView.sDefaultVisibleItemCount);
        MainActivity main = launch(MainActivity.class);
        RecyclerView goods = main.findViewById(R.id.rv_snatch);
        waitUntil("goods on the Snatch tab", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 2);
        assertEquals("510100", App.getPref().getString(com.mivavel.pdd.cache.CacheKeys.KEY_LOCATION_CITY_ID));
        // release 11 is the installed one: no update offer
        assertNull(ShadowDialog.getLatestDialog());

        View root = main.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("== first screen ==");
        for (String t : texts) System.out.println(t);
        assertTrue(texts.toString(), texts.size() > 5);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        try (FileOutputStream fo = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
