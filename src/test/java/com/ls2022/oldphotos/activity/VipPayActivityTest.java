/*
 * Opens VipPayActivity as a non-VIP and waits for its five list items: the header, three plans and
 * the footer. It checks the header's phone number, the first plan's title, that only one plan
 * stays selected, that paying reports unpaid without changing the VIP state, the toast when no
 * plan is chosen, and that the footer's agreement link opens the web page.
 */
package com.ls2022.oldphotos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.util.entity.VipSpecsEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VipPayActivityTest extends JobTest {

    private VipPayActivity open() {
        logIn("0");
        VipPayActivity activity = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        // Five items are expected: index 0 the header, 1 to 3 the plans and 4 the footer, as the
        // later getChildAt calls show.
        waitFor("plans", () -> activity.items.size() == 5);
        return activity;
    }

    private static RecyclerView list(VipPayActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 480x4000 so all five rows exist as child views and
        // getChildAt(4) reaches the footer.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Job 21: header with the stored user, the stand-in's plans, one selected; paying answers unpaid. */
    @Test
    public void vipPurchaseJob() {
        VipPayActivity activity = open();
        RecyclerView list = list(activity);
        assertEquals("13800000000", ((TextView) list.getChildAt(0).findViewById(R.id.tv_vip_hint)).getText().toString());
        assertEquals("月度会员", ((TextView) list.getChildAt(1).findViewById(R.id.tv_pay_title)).getText().toString());
        // Clicking plan 2 and then plan 1 checks that selection is single: afterwards only item 1
        // is selected.
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick();
        for (int i = 1; i <= 3; i++) {
            assertEquals(i == 1, ((VipSpecsEntity) activity.items.get(i)).isSelected);
        }
        activity.findViewById(R.id.btn_pay).performClick();
        // String.valueOf turns a missing toast into "null", so contains can run before any toast
        // appears.
        waitFor("pay reply", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未支付"));
        // An unpaid order leaves the stored state as non-VIP.
        assertEquals("0", sps.getPreferenceValue("vipState", ""));
    }

    @Test
    public void payWithoutPlanAsksForOne() {
        VipPayActivity activity = open();
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择会员套餐", ShadowToast.getTextOfLatestToast());
    }

    /** Job 22: the footer link opens the agreement page at ZZApplication.vipXieYi. */
    @Test
    public void agreementJob() {
        VipPayActivity activity = open();
        RecyclerView list = list(activity);
        list.getChildAt(4).findViewById(R.id.tv_agreement).performClick();
        Intent intent = nextStarted(activity);
        ProgressWebActivity web = Robolectric.buildActivity(ProgressWebActivity.class, intent).setup().get();
        assertEquals("会员服务协议", ((TextView) web.findViewById(R.id.tv_base_title)).getText().toString());
        // The shadow records the last URL the WebView loaded, which must be the agreement address.
        assertEquals(ZZApplication.vipXieYi, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
