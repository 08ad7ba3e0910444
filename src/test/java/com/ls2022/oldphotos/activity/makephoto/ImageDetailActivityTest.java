package com.ls2022.oldphotos.activity.makephoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.MainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.local.DBLocalEntity;
import com.ls2022.oldphotos.util.local.DBLocalHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class ImageDetailActivityTest extends JobTest {

    /** Taps the make button (past PreventDoubleClickUtil). */
    private static void make(ImageDetailActivity activity) throws InterruptedException {
        Thread.sleep(500);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Jobs 14 and 16: a HomeFragment size tile, a photo and a red background make the photo; it is stored, shown and saved. */
    @Test
    public void idPhotoJob() throws Exception {
        logIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        main.findViewById(R.id.ll_zjz_big_1).performClick();
        Intent intent = nextStarted(main);
        assertEquals("3 大一寸 33mmx48mm", intent.getStringExtra("id") + " " + intent.getStringExtra("name") + " " + intent.getStringExtra("size"));
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_logo).performClick();
        pick(activity, makeImage("me.jpg", 300, 400));
        activity.findViewById(R.id.radioGroupButton1).performClick();
        make(activity);
        waitFor("photo made", activity::isFinishing);
        Intent made = nextStarted(activity);
        assertEquals(ImageResultActivity.class.getName(), made.getComponent().getClassName());
        DBLocalEntity row = new DBLocalHelper(app).getLocalEntitys("13800000000").get(0);
        assertEquals(made.getStringExtra("url"), row.getUrl());
        assertEquals("3 red " + made.getStringExtra("photo_key"), row.getSizeid() + " " + row.getColorId() + " " + row.getPhotokey());

        ImageResultActivity result = Robolectric.buildActivity(ImageResultActivity.class, made).setup().get();
        ImageView shown = result.findViewById(R.id.iv_logo);
        waitFor("photo shown", () -> shown.getDrawable() != null);
        result.findViewById(R.id.btn_save).performClick();
        waitFor("album insert", () -> shadowOf(app.getContentResolver()).getInsertStatements().size() == 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** No photo: the dialog. A non-VIP makes two photos free; the third try gets the VIP dialog, which opens VipPayActivity. */
    @Test
    public void noPhotoThenTwoFreeThenVipDialog() throws Exception {
        logIn("0");
        Intent intent = new Intent(app, ImageDetailActivity.class).putExtra("id", "1").putExtra("name", "一寸").putExtra("size", "25mmx35mm");
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        make(activity);
        assertEquals("请选择照片上传或拍照", message(ShadowDialog.getLatestDialog()));
        File photo = makeImage("me.png", 200, 260);
        for (int i = 0; i < 3; i++) {
            activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
            activity.findViewById(R.id.iv_logo).performClick();
            pick(activity, photo);
            make(activity);
            if (i < 2) {
                waitFor("photo " + i, activity::isFinishing);
                assertEquals(ImageResultActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
            }
        }
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP，畅享无限次使用", message(vip));
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
