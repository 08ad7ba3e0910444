/*
 * Holds the enhancement job tests and the open() helper that every job test imports statically.
 * open() follows the app's own path: MainActivity's first fragment, then a tile, then, if that
 * tile starts some other screen, that screen's btn_start. It asserts that the final intent targets
 * the wanted class before building the activity. The enhancement tests pick a 300×200 image, wait
 * for the result, and check the type-4 row, the album insert and three size refusals.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.MainActivity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Job 3, photo enhancement; also holds open(), the way in shared by the job tests. */
public class ImageRecoverActivityTest extends JobTest {

    /** Opens the screen as the app does: MainActivity, the FirstFragment tile, a middle screen's btn_start; tile 0: started directly. */
    public static <T extends Activity> T open(int tile, Class<T> type) throws Exception {
        // With tile 0 the helper skips MainActivity and builds the screen from a plain explicit
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (tile != 0) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The fragment at index 0 is taken to be the one holding the job tiles.
            main.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(tile).performClick();
            intent = nextStarted(main);
            // Some tiles start the job screen directly and others start another screen first; the
            // class name in the intent tells the two apart.
            if (!type.getName().equals(intent.getComponent().getClassName())) {
                // The middle screen's class is loaded by name from the intent, so any such screen
                // works as long as it has a btn_start.
                Class<? extends Activity> middle = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity a = Robolectric.buildActivity(middle, intent).setup().get();
                a.findViewById(R.id.btn_start).performClick();
                intent = nextStarted(a);
            }
        }
        // This fails if neither the tile nor btn_start led to the wanted class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void enhanceJob() throws Exception {
        logIn("1");
        ImageRecoverActivity a = open(R.id.bt_photo_1, ImageRecoverActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("old.jpg", 300, 200));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        assertEquals("4", new DBHistoryHelper(app).geAllHistory("13800000000").get(0).getType());
        ImageView shown = a.findViewById(R.id.iv_result);
        // A visible save button is not taken as proof that the image is drawn, so the drawable is
        // waited for as well.
        waitFor("result shown", () -> shown.getDrawable() != null);
        save.performClick();
        waitFor("album", () -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        ImageRecoverActivity a = Robolectric.buildActivity(ImageRecoverActivity.class).setup().get();
        assertPickGated(a);
        // Each pair is a file and its expected message. 100×3840 meets the long-edge limit exactly
        // and 2200×2160 the short-edge limit exactly. 64×300 is refused even though its short side
        // equals the 64 in its message.
        assertRefused(a, 3,
                new Object[]{makeImage("tall.jpg", 100, 3840), "最长边需小于3840像素"},
                new Object[]{makeImage("wide.jpg", 2200, 2160), "最短边需小于2160像素"},
                new Object[]{makeImage("tiny.jpg", 64, 300), "图片像素（宽度:64高度:300）低于像素(64,64)要求"});
    }

    @Test
    public void uploadAnsweredWithAPageIsReported() throws Exception {
        assertUploadPageReported(Robolectric.buildActivity(ImageRecoverActivity.class).setup().get());
    }
}
