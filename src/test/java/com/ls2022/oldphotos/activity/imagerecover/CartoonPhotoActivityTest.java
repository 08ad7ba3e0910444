/*
 * Runs the cartoon job end to end as a VIP: it chooses the demon style, picks a generated 200×240
 * face, and waits for the save button. It then checks the history row's type and the colour of the
 * returned image's corner before saving to the album. The second test runs the shared login and
 * VIP gate checks, then feeds a file that is not an image and expects the backend's decode-failure
 * message.
 */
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

/** Job 6, cartoon. */
public class CartoonPhotoActivityTest extends JobTest {

    @Test
    public void cartoonJob() throws Exception {
        logIn("1");
        CartoonPhotoActivity a = open(R.id.bt_cartoon, CartoonPhotoActivity.class);
        // The demon choice is what the corner-colour check below tells apart from pixar; without
        // this click that check would see the other tint.
        a.findViewById(R.id.rb_demon).performClick();
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("face.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        DBHistoryEntity row = new DBHistoryHelper(app).geAllHistory("13800000000").get(0);
        assertEquals("1", row.getType());
        // the white corner comes back tinted by the chosen style: demon (170,20,40) keeps green near 152, pixar near 205
        int corner = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(row.getResultContent()))).getRGB(0, 0);
        // Shifting by 8 and masking with 255 takes the green byte of the ARGB int. The bound of
        // 180 lies between the two expected greens, and the hex colour printed on failure shows
        // which style came back.
        assertTrue(Integer.toHexString(corner), (corner >> 8 & 255) < 180);
        save.performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void pickNeedsLoginAndVipAndRefusesBadFiles() throws Exception {
        // Built directly with no logIn call, so the gate check starts without a login.
        CartoonPhotoActivity a = Robolectric.buildActivity(CartoonPhotoActivity.class).setup().get();
        assertPickGated(a);
        // a file that holds no image: the backend's error reply is shown as its message
        assertRefused(a, 5, new Object[]{notAnImage(), "图片解码失败"});
    }
}
