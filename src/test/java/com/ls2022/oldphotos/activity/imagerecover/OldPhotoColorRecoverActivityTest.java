/*
 * Runs the old-photo repair job as a VIP from its FirstFragment tile. It picks a 200×240 image,
 * waits for the save button, checks that a type-6 history row was written, and checks that saving
 * inserts into the image album. The second test runs the shared login and VIP gate, then feeds a
 * file that holds no image and expects the backend's decode-failure message.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import static com.ls2022.oldphotos.activity.imagerecover.ImageRecoverActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;


/** Job 5, old photo repair. */
public class OldPhotoColorRecoverActivityTest extends JobTest {

    @Test
    public void repairJob() throws Exception {
        logIn("1");
        OldPhotoColorRecoverActivity a = open(R.id.bt_photo_3, OldPhotoColorRecoverActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("old.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        // Type 6 is what HistoryActivity filters on when this job's history is listed.
        assertEquals("6", new DBHistoryHelper(app).geAllHistory("13800000000").get(0).getType());
        save.performClick();
        // The insert is read right after the click, so this screen's save must finish within it.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        // No logIn is called before the gate check.
        OldPhotoColorRecoverActivity a = Robolectric.buildActivity(OldPhotoColorRecoverActivity.class).setup().get();
        assertPickGated(a);
        // a file that holds no image: the backend's error reply is shown as its message
        assertRefused(a, 5, new Object[]{notAnImage(), "图片解码失败"});
    }
}
