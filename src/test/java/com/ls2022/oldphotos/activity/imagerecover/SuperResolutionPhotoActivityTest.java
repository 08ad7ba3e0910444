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

/** Job 10, super resolution (no tile in the first commit: started directly). */
public class SuperResolutionPhotoActivityTest extends JobTest {

    @Test
    public void superResolutionJob() throws Exception {
        logIn("1");
        SuperResolutionPhotoActivity a = open(0, SuperResolutionPhotoActivity.class);
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("face.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        DBHistoryEntity row = new DBHistoryHelper(app).geAllHistory("13800000000").get(0);
        assertEquals("9", row.getType());
        // the larger image: twice the picked 200 x 240
        assertEquals(400, ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(row.getResultContent()))).getWidth());
        save.performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        SuperResolutionPhotoActivity a = Robolectric.buildActivity(SuperResolutionPhotoActivity.class).setup().get();
        assertPickGated(a);
        // a file that holds no image: the backend's error reply is shown as its message
        assertRefused(a, 5, new Object[]{notAnImage(), "图片解码失败"});
    }
}
