/*
 * Drives the text-to-image screen under Robolectric, reaching it through the shared open() path,
 * then filling in a prompt, a style and a size before pressing make. The tests read back the
 * history row the screen wrote, check the result it points to, and check the album save. The login
 * state set by logIn decides two things: whether make sends anything at all, and whether save goes
 * to the album or to the pay screen. The second test shows that a non-VIP gets one result, but
 * saving it or making again both lead to VipPayActivity.
 */
package com.ls2022.oldphotos.activity.ai;

import static com.ls2022.oldphotos.activity.imagerecover.ImageRecoverActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import javax.imageio.ImageIO;

/** Job 12, text to image. */
public class Txt2PicActivityTest extends JobTest {

    @Test
    public void textToImageJob() throws Exception {
        // The argument 1 logs in as a VIP, as the contrast with 0 in the next test shows; with no
        // login, make only starts the login screen.
        logIn("1");
        Txt2PicActivity a = open(R.id.bt_photo_txt2pic, Txt2PicActivity.class);
        ((EditText) a.findViewById(R.id.et_txt)).setText("a lighthouse at dusk");
        ((GridView) a.findViewById(R.id.single_choice_view_style)).performItemClick(null, 1, 0);
        ((GridView) a.findViewById(R.id.single_choice_view_size)).performItemClick(null, 2, 0);
        a.findViewById(R.id.btn_make).performClick();
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        // A fresh job writes exactly one row, so get(0) is this job's; type 11 is the kind
        // HistoryActivity lists only for the last hour.
        DBHistoryEntity row = new DBHistoryHelper(app).geAllHistory("13800000000").get(0);
        assertEquals("11", row.getType());
        // Here the result content is a URL, unlike the Base64 image data of the photo jobs, so it
        // is fetched and decoded to read its width.
        assertEquals("the chosen 1024:768", 1024, ImageIO.read(new URL(row.getResultContent())).getWidth());
        save.performClick();
        waitFor("saved to the album", () -> "图片下载完成，已保存到手机相册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Only the first recorded insert is checked, so nothing earlier in the test may write to
        // the content resolver.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void makeNeedsLoginAndANonVipGetsTheFirstResultFree() {
        Txt2PicActivity a = Robolectric.buildActivity(Txt2PicActivity.class).setup().get();
        a.findViewById(R.id.btn_make).performClick();
        // Make without a login starts LoginMainActivity instead of sending the job.
        assertEquals(LoginMainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        logIn("0");
        // no text: the backend's error reply is shown, and the free one is not used up
        a.findViewById(R.id.btn_make).performClick();
        waitFor("backend message", () -> "请输入描述文字".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_txt)).setText("a cat");
        a.findViewById(R.id.btn_make).performClick();
        View save = a.findViewById(R.id.btn_save);
        waitFor("free result", () -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        // A non-VIP may see the free result but not keep it: save opens the pay screen.
        assertEquals(VipPayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.btn_make).performClick();
        assertEquals(VipPayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Only the one successful job left a row, so the refused empty-text attempt wrote nothing
        // and the later gated make wrote nothing either.
        assertEquals(1, new DBHistoryHelper(app).geAllHistory("13800000000").size());
    }
}
