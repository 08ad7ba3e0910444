/*
 * Base for Robolectric job tests: before each test it fetches the application, wraps its
 * preferences and grants both storage permissions. Its helpers store a logged-in user, draw image
 * files into the cache directory, answer the picker an activity started and poll the main looper
 * until background work has posted back. The assert helpers share one flow: tap
 * rl_tip_select_image, reply to the picker with a file, then check the toast, dialog or started
 * activity. Background threads only reach the UI when the main looper is idled, so every wait goes
 * through waitFor.
 */
package com.ls2022.oldphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the job tests: a test user stored by the test itself, images made here, the picker answered. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected Application app;
    protected SharedPreferencesSettings sps;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        sps = new SharedPreferencesSettings(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A logged-in user; vipState as given ("0" = not VIP). */
    protected void logIn(String vipState) {
        // Later calls overwrite these keys, so a test can call logIn("0") and then logIn("1") to
        // change the user's VIP state midway.
        sps.setPreferenceValue("tokenid", "test-token");
        sps.setPreferenceValue("userPhone", "13800000000");
        sps.setPreferenceValue("vipState", vipState);
    }

    /** A JPEG (or PNG, by the name's extension) of w x h pixels, drawn with a centred square. */
    protected File makeImage(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The coloured square covers the middle half: for 200x240 that is x 50..149 and y 60..179.
        // The colour changes with position, so the picture is not flat.
        for (int y = h / 4; y < 3 * h / 4; y++) {
            for (int x = w / 4; x < 3 * w / 4; x++) {
                bitmap.setPixel(x, y, Color.rgb(200 * x / w, 120, 200 * y / h));
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 only applies to JPEG; PNG is lossless and ignores it.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the picker the activity started (request code 1 unless given) with the file. */
    protected void pick(Activity activity, File image) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult consumes the entry, so each call answers exactly one
        // picker launch, and the assert fails when none was started.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("picker started", started);
        // Replies to the same intent that was started, so the request code matches, with RESULT_OK
        // and a file Uri as the data.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Tapping rl_tip_select_image logged out opens LoginMainActivity, as a non-VIP VipPayActivity; neither the picker. */
    protected void assertPickGated(Activity activity) {
        activity.findViewById(R.id.rl_tip_select_image).performClick();
        // nextStarted consumes started activities in order, so each assertion sees the activity
        // started by the click just before it.
        assertEquals(LoginMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        logIn("0");
        activity.findViewById(R.id.rl_tip_select_image).performClick();
        assertEquals(VipPayActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Both gated taps have been consumed, so anything left would be a picker.
        assertNull("no picker", nextStarted(activity));
    }

    /** Picked by a VIP, a file over the limit (MB), a .gif and each further {file, toast} are refused with their toasts. */
    protected void assertRefused(Activity activity, int megabytes, Object[]... more) throws Exception {
        logIn("1");
        File big = makeImage("big.jpg", 90, 90);
        // Appending megabytes << 20 zero bytes (5 gives 5,242,880) pushes the size just over the
        // limit while the file still starts with a valid image.
        Files.write(big.toPath(), new byte[megabytes << 20], StandardOpenOption.APPEND);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and add
        // would throw.
        List<Object[]> cases = new ArrayList<>(Arrays.asList(more));
        cases.add(new Object[]{big, "图片超过了文件大小要求"});
        cases.add(new Object[]{makeImage("pic.gif", 90, 90), "图片格式不支持"});
        for (Object[] c : cases) {
            activity.findViewById(R.id.rl_tip_select_image).performClick();
            pick(activity, (File) c[0]);
            // Waits on the main looper because the refusal toast may only appear once background
            // work posts back.
            waitFor((String) c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Upload answered by a page that isn't JSON: a VIP's pick ends in 图片上传失败, the progress dialog closed. */
    protected void assertUploadPageReported(Activity activity) throws Exception {
        logIn("1");
        // the running stub is the one loaded outside Robolectric's sandbox
        Class<?> stub = ClassLoader.getSystemClassLoader().loadClass("com.ls2022.oldphotos.stub.BackendStub");
        // answer makes the backend reply to that path with the given HTML page. The returned
        // AutoCloseable is closed when the block ends, even if an assertion fails.
        try (AutoCloseable page = (AutoCloseable) stub.getMethod("answer", String.class, String.class)
                .invoke(null, "/file/uploadFileShangHai", "<html>502 Bad Gateway</html>")) {
            activity.findViewById(R.id.rl_tip_select_image).performClick();
            pick(activity, makeImage("photo.jpg", 200, 240));
            waitFor("upload failure told", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A .jpg file that holds no image. */
    protected File notAnImage() throws Exception {
        File bad = new File(app.getCacheDir(), "bad.jpg");
        // 64 zero bytes under a .jpg name, so the extension passes while decoding fails.
        Files.write(bad.toPath(), new byte[64]);
        return bad;
    }

    /** With a channel containing "oppo" the picker tap asks first: 关闭 opens no picker, 确定 opens it. */
    protected void assertConsentBeforePicker(Class<? extends Activity> type) {
        // Saved here and restored in finally, so later tests see the original channel even if this
        // one fails.
        String qudao = ZZApplication.qudao;
        ZZApplication.qudao = "oppo_store";
        try {
            logIn("1");
            Activity a = Robolectric.buildActivity(type).setup().get();
            a.findViewById(R.id.rl_tip_select_image).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the work the button click posted before checking what was started.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("closed: no picker", nextStarted(a));
            a.findViewById(R.id.rl_tip_select_image).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker is started with request code 1.
            assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        } finally {
            ZZApplication.qudao = qudao;
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 30 seconds (30e9 ns), measured with the monotonic nanoTime.
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end) {
            // Each round idles the looper, checks the condition, then sleeps 50 ms so background
            // threads can post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out waiting for " + what);
    }

    /** The next activity started by the given one, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Consumes the entry, so a second call returns the next started activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
