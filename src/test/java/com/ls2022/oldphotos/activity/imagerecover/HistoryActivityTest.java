/*
 * Seeds the local history table, then opens HistoryActivity the way the app does: from a tab of
 * MainActivity and a tile of that tab's fragment. Each test checks which rows the list shows for
 * the tile's type. The open helper forces a layout of the RecyclerView so that its children exist
 * to click and count. Rows are filtered by the logged-in account and by type, a row can be deleted
 * through its popup menu, and type 11 lists only rows stamped within the last hour.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.JobTest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.MainActivity;
import com.ls2022.oldphotos.util.local.DBHistoryEntity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class HistoryActivityTest extends JobTest {

    /** Clicks the tab, then the tile of the tab's fragment; builds the HistoryActivity it starts and lets it load. */
    private static HistoryActivity open(int tab, int fragment, int tile, String type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // Idling the main looper lets the tab switch commit its fragment before the tile is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its index in the fragment manager's list, 3 for the second
        // history tab and 2 for the first in these tests.
        main.getSupportFragmentManager().getFragments().get(fragment).requireView().findViewById(tile).performClick();
        Intent intent = nextStarted(main);
        // The tile passes its type in the "type" extra; the assert fails early if a tile is wired
        // to the wrong kind.
        assertEquals(type, intent.getStringExtra("type"));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Advancing the main looper by 700 ms lets the activity's queued work run, so the items
        // are loaded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // An explicit measure and a 480×4000 layout make the RecyclerView create a child view for
        // each row; without this, getChildAt would return null.
        list.layout(0, 0, 480, 4000);
        return activity;
    }

    /** Job 18: History2Fragment's 黑白照片上色 tile lists the user's type-3 rows; the row menu deletes one; none left: layout_nodate, no row drawn. */
    @Test
    public void historyJob() {
        logIn("0");
        DBHistoryHelper db = new DBHistoryHelper(app);
        db.insert("13800000000", "3", "https://api.example:8099/files/c.jpg");
        db.insert("13800000000", "4", "https://api.example:8099/files/d.jpg");
        // Three rows: one with the right account and type, one of another type, and one of another
        // account. Only the first may be listed.
        db.insert("13900000000", "3", "https://api.example:8099/files/e.jpg");
        HistoryActivity activity = open(R.id.tv_tab_history2, 3, R.id.ll_photo_color, "3");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("黑白照片上色", ((TextView) list.getChildAt(0).findViewById(R.id.tv_type_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.note_more).performClick();
        // The row menu is a popup window whose content view holds the list, so findList walks it
        // to reach the ListView.
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        // Item 0 is the delete entry, as the remaining row count below proves.
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nodate).getVisibility());
        list.measure(0, 0);
        // The list is laid out again so that its child count reflects the emptied adapter rather
        // than the old child views.
        list.layout(0, 0, 480, 4000);
        assertEquals("deleted row no longer drawn", 0, list.getChildCount());
        // The delete removed only the listed type-3 row, leaving the type-4 row of the same
        // account.
        assertEquals("4", db.geAllHistory("13800000000").get(0).getType());
        assertEquals(1, db.geAllHistory("13800000000").size());
    }

    /**
     * Searches depth first and returns the first ListView found at or under view, or null when
     * there is none. A view that is not a ViewGroup fails the loop test at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** HistoryFragment's 图片无损放大 tile lists the user's type-9 rows. */
    @Test
    public void superResolutionTileListsItsRows() {
        logIn("0");
        new DBHistoryHelper(app).insert("13800000000", "9", "https://api.example:8099/files/s.jpg");
        // Before the items are counted, open asserts that this tile sends type 9.
        assertEquals(1, open(R.id.tv_tab_history, 2, R.id.ll_ai, "9").items.size());
    }

    /** Type 11 (HistoryFragment's 文生图 tile) lists only rows stamped within the last hour. */
    @Test
    public void aiRowsOnlyWithinLastHour() {
        logIn("0");
        DBHistoryHelper db = new DBHistoryHelper(app);
        db.insert("13800000000", "11", "https://api.example:8099/files/old.jpg");
        db.insert("13800000000", "11", "https://api.example:8099/files/new.jpg");
        ContentValues cv = new ContentValues();
        // 3,700,000 ms is one hour and about two minutes, so the first row's stamp falls just
        // outside the hour while the second keeps its insert time. The stamp is written as
        // yyyy-MM-dd HH:mm:ss text.
        cv.put("intime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3_700_000)));
        try (SQLiteDatabase sql = new DBHistoryHelper.DBOpenHelper(app).getWritableDatabase()) {
            // Id 1 is taken to be the first insert into the fresh table, the old.jpg row, which
            // the final assert confirms by finding only new.jpg.
            sql.update("history_infos", cv, "id=?", new String[]{"1"});
        }
        HistoryActivity activity = open(R.id.tv_tab_history, 2, R.id.ll_txt2pic, "11");
        assertEquals(1, activity.items.size());
        assertEquals("https://api.example:8099/files/new.jpg", ((DBHistoryEntity) activity.items.get(0)).getResultContent());
    }
}
