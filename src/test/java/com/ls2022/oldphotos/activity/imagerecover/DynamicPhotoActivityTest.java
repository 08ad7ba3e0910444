/*
 * Runs the dynamic-photo job, whose result is a video rather than an image. The picked face is
 * sent, the player must get a non-empty local .mp4, and the history row must be type 2. Saving
 * shows the album message and inserts into the MediaStore video collection. The other tests reuse
 * the shared gate, bad-file and consent-before-picker checks for this screen.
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/** Job 7, dynamic photo. */
public class DynamicPhotoActivityTest extends JobTest {

    @Test
    public void dynamicPhotoJob() throws Exception {
        logIn("1");
        DynamicPhotoActivity a = open(R.id.bt_dynamic, DynamicPhotoActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("face.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        // The player keeps the url it was given; the check below needs it to be a local file path
        // whose length shows that the video bytes were written.
        String video = ((JCVideoPlayerStandard) a.findViewById(R.id.playerstandard)).url;
        assertTrue(video, video.endsWith(".mp4") && new File(video).length() > 0);
        assertEquals("2", new DBHistoryHelper(app).geAllHistory("13800000000").get(0).getType());
        save.performClick();
        // The album save finishes after the click returns, so its dialog message is waited for.
        waitFor("saved to the album", () -> "下载完成，已保存到手机相册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Video results go to the video collection's URI, not the images one used by the photo
        // jobs.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        DynamicPhotoActivity a = Robolectric.buildActivity(DynamicPhotoActivity.class).setup().get();
        assertPickGated(a);
        // a file that holds no image: the backend's error reply is shown as its message
        assertRefused(a, 5, new Object[]{notAnImage(), "图片解码失败"});
    }

    @Test
    public void oppoChannelAsksConsentBeforePicker() {
        // Only the screen class is passed; building the screen is left to the shared helper.
        assertConsentBeforePicker(DynamicPhotoActivity.class);
    }
}
