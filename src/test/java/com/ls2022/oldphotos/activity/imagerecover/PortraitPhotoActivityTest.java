package com.ls2022.oldphotos.activity.imagerecover;

import static com.ls2022.oldphotos.activity.imagerecover.ImageRecoverActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.util.local.DBHistoryEntity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Job 11, portrait cut-out (no tile in the first commit: started directly). */
public class PortraitPhotoActivityTest extends JobTest {

    @Test
    public void portraitCutOutJob() throws Exception {
        logIn("1");
        PortraitPhotoActivity a = open(0, PortraitPhotoActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("face.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        DBHistoryEntity row = new DBHistoryHelper(app).geAllHistory("13800000000").get(0);
        assertEquals("8", row.getType());
        // the foreground only: the white background around the face is transparent
        assertEquals(0, ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(row.getResultContent()))).getRGB(0, 0) >>> 24);
        save.performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        PortraitPhotoActivity a = Robolectric.buildActivity(PortraitPhotoActivity.class).setup().get();
        assertPickGated(a);
        // a file that holds no image: the backend's error reply is shown as its message
        assertRefused(a, 5, new Object[]{notAnImage(), "图片解码失败"});
    }
}
