/*
 * Runs the colouring job as a VIP from the FirstFragment tile through the shared open(). It checks
 * that a type-3 history row and an image album insert are made, then reuses the gate, refusal and
 * page-reply helpers. The refused image is 3001 pixels wide, one past the 3000 named in the
 * expected message, so it probes the edge of the bound.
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


/** Job 4, black-and-white colouring. */
public class ImageColorRecoverActivityTest extends JobTest {

    @Test
    public void colouringJob() throws Exception {
        logIn("1");
        ImageColorRecoverActivity a = open(R.id.bt_photo_color, ImageColorRecoverActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("grey.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        assertEquals("3", new DBHistoryHelper(app).geAllHistory("13800000000").get(0).getType());
        save.performClick();
        // The album insert arrives after the click, so it is waited for rather than read at once.
        waitFor("album", () -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        ImageColorRecoverActivity a = Robolectric.buildActivity(ImageColorRecoverActivity.class).setup().get();
        assertPickGated(a);
        assertRefused(a, 10,
                new Object[]{makeImage("long.jpg", 3001, 10), "图片像素（宽度:3001高度:10）超过像素(3000,3000)要求"});
    }

    @Test
    public void uploadAnsweredWithAPageIsReported() throws Exception {
        assertUploadPageReported(Robolectric.buildActivity(ImageColorRecoverActivity.class).setup().get());
    }
}
