package com.ls2022.oldphotos.activity.makephoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.MainActivity;
import com.ls2022.oldphotos.util.local.DBLocalHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MakePhotoHistoryActivityTest extends JobTest {

    private static RecyclerView list(MakePhotoHistoryActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Job 17: HistoryFragment's ID photo tile lists today's rows of the user; a tap opens ImageResultActivity; a refresh that finds none draws no row. */
    @Test
    public void idPhotoHistoryJob() {
        logIn("0");
        DBLocalHelper db = new DBLocalHelper(app);
        db.insert("13800000000", "1", "一寸", "25mmx35mm", "blue", "https://api.example:8099/files/a.jpg", "k1");
        db.insert("13900000000", "4", "二寸", "35mmx49mm", "red", "https://api.example:8099/files/b.jpg", "k2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().getFragments().get(2).requireView().findViewById(R.id.ll_zjz_make).performClick();
        MakePhotoHistoryActivity activity = Robolectric.buildActivity(MakePhotoHistoryActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("一寸", ((TextView) row.findViewById(R.id.tv_size_name)).getText().toString());
        row.performClick();
        Intent result = nextStarted(activity);
        assertEquals(ImageResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("https://api.example:8099/files/a.jpg 1 blue k1", result.getStringExtra("url") + " "
                + result.getStringExtra("id") + " " + result.getStringExtra("colorId") + " " + result.getStringExtra("photo_key"));
        // pulled to refresh after logging out elsewhere: the list is empty and its row no longer drawn
        sps.setPreferenceValue("tokenid", "");
        activity.onRefresh();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nodate).getVisibility());
    }

    /** A row of an earlier day is not listed: layout_nodate. */
    @Test
    public void earlierDayRowHidden() {
        logIn("0");
        new DBLocalHelper(app).insert("13800000000", "1", "一寸", "25mmx35mm", "blue", "https://api.example:8099/files/a.jpg", "k1");
        ContentValues cv = new ContentValues();
        cv.put("datevalue", "2000-01-01");
        try (SQLiteDatabase db = new DBLocalHelper.DBOpenHelper(app).getWritableDatabase()) {
            db.update("local_infos", cv, "id=?", new String[]{"1"});
        }
        MakePhotoHistoryActivity activity = Robolectric.buildActivity(MakePhotoHistoryActivity.class).setup().get();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nodate).getVisibility());
    }
}
