/*
 * Checks the feedback screen, reached from MainActivity's bottom feedback link, whose submit
 * button sends the typed text. The backend's reply decides the outcome: on success a toast is
 * shown and the activity finishes. Empty text is refused on the device with a toast. Text made
 * only of spaces is sent, and the backend's refusal is toasted while the screen stays open.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends JobTest {

    /** Job 20: the text goes to the stand-in; its code 200 closes the screen. */
    @Test
    public void feedbackJob() throws Exception {
        logIn("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_bottom_feedback).performClick();
        Intent intent = nextStarted(main);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_feed)).setText("保存按钮太小");
        Thread.sleep(500); // PreventDoubleClickUtil
        activity.findViewById(R.id.tv_submit).performClick();
        // Success is seen through isFinishing, which becomes true once the reply closes the
        // screen.
        waitFor("reply", activity::isFinishing);
        assertEquals("提交成功,感谢您的投诉或举报", ShadowToast.getTextOfLatestToast());
    }

    /** Empty text: a toast, nothing sent; text the stand-in refuses (code 400): its message, the screen stays. */
    @Test
    public void emptyOrRefusedTextKeepsScreen() throws Exception {
        logIn("0");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Every submit waits half a second first, because the double-click guard ignores clicks
        // that come too soon after the screen opens or after the last click.
        Thread.sleep(500);
        activity.findViewById(R.id.tv_submit).performClick();
        // Empty text is caught before anything is sent, so the toast is already there without
        // waitFor.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.ed_feed)).setText("   ");
        Thread.sleep(500);
        // Spaces pass the local empty check and reach the backend, so the refusal arrives later
        // and is waited for.
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor("reply", () -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
