package com.ls2022.oldphotos.activity.imagerecover;

import static org.junit.Assert.assertEquals;

import android.provider.MediaStore;
import android.view.View;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CartoonPhotoActivityTest extends JobTest {

    @Test
    public void cartoonJob() throws Exception {
        logIn("1");
        CartoonPhotoActivity activity = Robolectric.buildActivity(CartoonPhotoActivity.class).setup().get();
        activity.findViewById(R.id.rl_tip_select_image).performClick();
        pick(activity, makeImage("face.jpg", 200, 240));
        View save = activity.findViewById(R.id.btn_save);
        waitFor("result shown", () -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        java.util.List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> st = org.robolectric.Shadows.shadowOf(app.getContentResolver()).getInsertStatements();
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s : st) System.out.println("INSERT " + s.getUri() + " " + s.getContentValues());
        assertEquals(1, st.size());
    }
}
