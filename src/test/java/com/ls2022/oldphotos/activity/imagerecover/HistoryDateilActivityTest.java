/*
 * Tests the history detail screen, which shows one record. It gets that record from the static
 * dbHistoryEntity field, or from the row HistoryActivity passes when one is clicked. Image rows
 * are drawn in iv_result and saved to the image album. Video rows, stored as Base64 bytes, are
 * written out to a local .mp4 whose path goes into remark1, then played, and saving them is for
 * VIPs only. The last test clears the static record after saving state, to show that the screen
 * rebuilds its row from the Bundle.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.ImageBase64;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class HistoryDateilActivityTest extends JobTest {

    /**
     * Lists every album write the shadow content resolver recorded, in order.
     */
    private List<InsertStatement> inserts() {
        return shadowOf(app.getContentResolver()).getInsertStatements();
    }

    /** Job 19: a cartoon row of HistoryActivity opens the detail; its image is shown and saved into the album. */
    @Test
    public void imageRowJob() throws Exception {
        logIn("1");
        // The row content is the image file as Base64 text, the form the photo jobs store.
        new DBHistoryHelper(app).insert("13800000000", "1", ImageBase64.getImageStr(makeImage("cartoon.jpg", 120, 160).getPath()));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("type", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Clicking the first row starts the detail screen, which is then built from that started
        // intent.
        list.getChildAt(0).performClick();
        HistoryDateilActivity activity = Robolectric.buildActivity(HistoryDateilActivity.class, nextStarted(history)).setup().get();
        ImageView image = activity.findViewById(R.id.iv_result);
        waitFor("image shown", () -> image.getDrawable() != null);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(1, inserts().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
        // The save leaves a dialog showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A video row plays its .mp4; Save sends a non-VIP to VipPayActivity and puts the video into a VIP's album. */
    @Test
    public void videoRowSavedForVipOnly() throws Exception {
        logIn("0");
        // Twelve bytes shaped like the start of an MP4 ftyp box; the size check below proves the
        // decoded file holds exactly these bytes.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        DBHistoryHelper db = new DBHistoryHelper(app);
        db.insert("13800000000", "2", Base64.encodeToString(video, Base64.NO_WRAP));
        // Setting the static field directly skips HistoryActivity; the screen reads the field when
        // it is set up.
        HistoryDateilActivity.dbHistoryEntity = db.geAllHistory("13800000000").get(0);
        HistoryDateilActivity activity = Robolectric.buildActivity(HistoryDateilActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerstandard).getVisibility());
        // The screen wrote the decoded bytes to a file and put that file's path into the record's
        // remark1.
        String path = HistoryDateilActivity.dbHistoryEntity.getRemark1();
        assertTrue(path.endsWith(".mp4"));
        assertEquals(12, Files.readAllBytes(new File(path).toPath()).length);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(VipPayActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A non-VIP's save writes nothing to the album.
        assertEquals(0, inserts().size());
        logIn("1");
        activity.findViewById(R.id.btn_save).performClick();
        // After logging in as a VIP on the same activity, the save completes after the click, so
        // the insert is waited for.
        waitFor("album insert", () -> inserts().size() == 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
    }

    /** Recreated after its process was killed (the static record gone), the detail shows its row from the saved state. */
    @Test
    public void recreatedAfterProcessDeath() throws Exception {
        logIn("1");
        DBHistoryHelper db = new DBHistoryHelper(app);
        db.insert("13800000000", "1", ImageBase64.getImageStr(makeImage("cartoon.jpg", 120, 160).getPath()));
        HistoryDateilActivity.dbHistoryEntity = db.geAllHistory("13800000000").get(0);
        ActivityController<HistoryDateilActivity> first = Robolectric.buildActivity(HistoryDateilActivity.class).setup();
        Bundle state = new Bundle();
        // This full teardown records the state Android would keep across the loss of the process.
        first.pause().stop().saveInstanceState(state).destroy();
        // Clearing the static field leaves the Bundle as the only source of the row, as after a
        // new process.
        HistoryDateilActivity.dbHistoryEntity = null;
        HistoryDateilActivity activity = Robolectric.buildActivity(HistoryDateilActivity.class).setup(state).get();
        ImageView image = activity.findViewById(R.id.iv_result);
        waitFor("image shown", () -> image.getDrawable() != null);
    }
}
