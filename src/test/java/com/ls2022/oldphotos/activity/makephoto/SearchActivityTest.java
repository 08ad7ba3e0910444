package com.ls2022.oldphotos.activity.makephoto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends JobTest {

    /** Types the text, taps search, returns the listed rows' labels. */
    private static String search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        activity.findViewById(R.id.tv_search).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i)).getText()).append(' ');
        }
        return rows.toString().trim();
    }

    /** Job 15: MakePhotoActivity lists the bundled sizes, a row opens ImageDetailActivity; its search narrows them. */
    @Test
    public void sizeListAndSearchJob() throws Exception {
        logIn("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_zjz_make).performClick();
        MakePhotoActivity sizes = Robolectric.buildActivity(MakePhotoActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = sizes.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(8, list.getAdapter().getItemCount());
        Thread.sleep(500);
        list.getChildAt(6).performClick();
        Intent detail = nextStarted(sizes);
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("19 三寸 54mmx84mm", detail.getStringExtra("id") + " " + detail.getStringExtra("name") + " " + detail.getStringExtra("size"));
        Thread.sleep(500);
        sizes.findViewById(R.id.iv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(sizes)).setup().get();
        assertEquals("二寸(35mmx49mm) 小二寸(35mmx45mm) 大二寸(35mmx53mm)", search(search, "二寸"));
    }

    /** The size text matches too; no match shows layout_nodate; empty text only a toast. */
    @Test
    public void sizeMatchNoMatchAndEmpty() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("大一寸(33mmx48mm)", search(activity, "48mm"));
        assertEquals("", search(activity, "五寸"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nodate).getVisibility());
        search(activity, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
