/*
 * Checks login: a feature tapped while logged out opens LoginMainActivity, and logging in with a
 * phone number stores that number and a token. An empty phone number is refused with a toast,
 * nothing is stored and the activity stays open.
 */
package com.ls2022.oldphotos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginMainActivityTest extends JobTest {

    /** Job 2: a feature tapped while logged out opens the login; the stand-in's token and the phone are stored. */
    @Test
    public void loginJob() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_zjz_make).performClick();
        // The intent from the main screen is reused so the login activity is built as it would be
        // started in the app.
        Intent intent = nextStarted(main);
        assertEquals(LoginMainActivity.class.getName(), intent.getComponent().getClassName());
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
        activity.findViewById(R.id.btn_login).performClick();
        // The activity finishes only after the login reply has been posted back to the main
        // looper, so this waits for the whole round trip.
        waitFor("login reply", activity::isFinishing);
        assertEquals("13912345678", sps.getPreferenceValue("userPhone", ""));
        assertFalse(sps.getPreferenceValue("tokenid", "").isEmpty());
    }

    @Test
    public void emptyPhoneShowsToastAndStoresNothing() {
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("", sps.getPreferenceValue("tokenid", ""));
        assertEquals("", sps.getPreferenceValue("userPhone", ""));
        // Still open shows the refusal happened before any request was sent.
        assertFalse(activity.isFinishing());
    }
}
