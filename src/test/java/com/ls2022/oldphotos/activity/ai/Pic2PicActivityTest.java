/*
 * Runs the image-to-image flow against the backend. A VIP picks and uploads a photo, enters text,
 * chooses a style and the second size, makes the image and saves it. The test then checks the
 * history row, the result's height, that the source URL is kept and the album insert. A second
 * test follows a logged-out and then non-VIP user through the gates and the one free result; the
 * last two cover refused files and the consent dialog on an oppo channel.
 */
package com.ls2022.oldphotos.activity.ai;

import static com.ls2022.oldphotos.activity.imagerecover.ImageRecoverActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;


import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.local.DBHistoryEntity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.imageio.ImageIO;

/** Job 13, image to image. */
public class Pic2PicActivityTest extends JobTest {

    @Test
    public void imageToImageJob() throws Exception {
        logIn("1");
        Pic2PicActivity a = open(R.id.bt_photo_pic2pic, Pic2PicActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("photo.jpg", 200, 240));
        // The newest dialog right after the pick is the upload progress, and its closing marks the
        // end of the upload.
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor("upload", () -> !upload.isShowing());
        // Kept to check that making an image does not replace the uploaded source.
        String source = a.imageUrl;
        ((EditText) a.findViewById(R.id.et_txt)).setText("watercolour");
        ((GridView) a.findViewById(R.id.single_choice_view_style)).performItemClick(null, 0, 0);
        ((GridView) a.findViewById(R.id.single_choice_view_size)).performItemClick(null, 1, 0);
        // The result appears asynchronously; the save button becoming visible marks its arrival.
        a.findViewById(R.id.btn_make).performClick();
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        // The newest history row for the logged-in phone number holds the made image.
        DBHistoryEntity row = new DBHistoryHelper(app).geAllHistory("13800000000").get(0);
        assertEquals("10", row.getType());
        // The result image is fetched from its URL with ImageIO; a height of 1024 shows the size
        // picked at position 1 was used.
        assertEquals("the chosen 768:1024", 1024, ImageIO.read(new URL(row.getResultContent())).getHeight());
        assertEquals("the next make starts from the chosen photo again", source, a.imageUrl);
        save.performClick();
        // Saving ends in an alert whose message confirms the album save, checked through its
        // shadow.
        waitFor("saved to the album", () -> "图片下载完成，已保存到手机相册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The first insert goes into MediaStore's external images, which is where the album save
        // writes.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickAndMakeNeedLoginAndANonVipGetsTheFirstResultFree() throws Exception {
        Pic2PicActivity a = Robolectric.buildActivity(Pic2PicActivity.class).setup().get();
        a.findViewById(R.id.rl_tip_select_image).performClick();
        // Logged out, both the picker tap and make open the login screen instead of acting.
        assertEquals(LoginMainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.btn_make).performClick();
        assertEquals(LoginMainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertNull("no picker", nextStarted(a));
        logIn("0");
        // no image yet: the backend's error reply is shown, and the free one is not used up
        a.findViewById(R.id.btn_make).performClick();
        waitFor("backend message", () -> "图片地址无效".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("photo.png", 120, 120));
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor("upload", () -> !upload.isShowing());
        a.findViewById(R.id.btn_make).performClick();
        View save = a.findViewById(R.id.btn_save);
        waitFor("free result", () -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        // A non-VIP who tries to save the free result is sent to VipPayActivity instead.
        assertEquals(VipPayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.btn_make).performClick();
        assertEquals(VipPayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Exactly one history row shows that only the free result was made; the refused make added
        // none.
        assertEquals(1, new DBHistoryHelper(app).geAllHistory("13800000000").size());
    }

    @Test
    public void refusesBadFiles() throws Exception {
        logIn("1");
        Pic2PicActivity a = Robolectric.buildActivity(Pic2PicActivity.class).setup().get();
        File big = makeImage("big.jpg", 90, 90);
        // 5 << 20 appended bytes push the file just past 5 MiB while it still starts with a valid
        // JPEG.
        Files.write(big.toPath(), new byte[5 << 20], StandardOpenOption.APPEND);
        Object[][] cases = {{big, "图片超过了5M要求"}, {makeImage("pic.gif", 90, 90), "格式不支持"}};
        for (Object[] c : cases) {
            a.findViewById(R.id.rl_tip_select_image).performClick();
            pick(a, (File) c[0]);
            // Checked straight after the pick with no waitFor, so the refusal toast must appear
            // before any background work runs.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void oppoChannelAsksConsentBeforePicker() {
        // Uses the shared helper, which sets an oppo channel and checks both dialog buttons.
        assertConsentBeforePicker(Pic2PicActivity.class);
    }
}
