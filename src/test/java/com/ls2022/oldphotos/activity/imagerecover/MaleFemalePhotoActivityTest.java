/*
 * Runs the gender-swap job as a VIP: it chooses female, picks a 200×240 face, and waits for the
 * save button. It then decodes the type-5 history row from Base64 and checks the top-left pixel,
 * which proves the choice reached the backend. Saving then inserts into the image album.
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

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Job 9, gender swap (its rules are OldYoungPhotoActivity's code, tested there). */
public class MaleFemalePhotoActivityTest extends JobTest {

    @Test
    public void genderSwapJob() throws Exception {
        logIn("1");
        MaleFemalePhotoActivity a = open(R.id.bt_oppositesex, MaleFemalePhotoActivity.class);
        // The female choice is what the red-byte check below depends on; the male tint would fail
        // it.
        a.findViewById(R.id.rb_female).performClick();
        a.findViewById(R.id.rl_tip_select_image).performClick();
        pick(a, makeImage("face.jpg", 200, 240));
        View save = a.findViewById(R.id.btn_save);
        waitFor("result", () -> save.getVisibility() == View.VISIBLE);
        DBHistoryEntity row = new DBHistoryHelper(app).geAllHistory("13800000000").get(0);
        assertEquals("5", row.getType());
        // the white corner comes back tinted by the choice: female (240,130,170) gives red near 229, male near 177
        int corner = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(row.getResultContent()))).getRGB(0, 0);
        // Shifting by 16 and masking with 255 takes the red byte. The bound of 203 lies between
        // the two expected reds, so a male result fails.
        assertTrue(Integer.toHexString(corner), (corner >> 16 & 255) > 203);
        save.performClick();
        // The insert is checked straight after the click, so this screen's save must finish within
        // it.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
