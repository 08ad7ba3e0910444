/*
 * Builds MainActivity, checks that FirstFragment is the only visible fragment, and draws the whole
 * window into target/main.png. It then taps the four tabs in turn and checks that each shows its
 * own fragment and hides the others. The last tab goes back to FirstFragment, so returning to the
 * start is covered too.
 */
package com.ls2022.oldphotos.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.fragment.FirstFragment;
import com.ls2022.oldphotos.fragment.History2Fragment;
import com.ls2022.oldphotos.fragment.HistoryFragment;
import com.ls2022.oldphotos.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/** Job 1: the app starts on FirstFragment, and each tab shows its fragment. Also writes target/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsOnFirstTabAndEachTabShowsItsFragment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, FirstFragment.class);

        // NATIVE graphics mode gives real pixels when drawing; the bitmap takes the size of the
        // laid-out decor view.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        int[] tabs = {R.id.tv_tab_home, R.id.tv_tab_history, R.id.tv_tab_history2, R.id.tv_tab_first};
        Class<?>[] shown = {HomeFragment.class, HistoryFragment.class, History2Fragment.class, FirstFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Applies the click's fragment transaction right away, so the check sees the new tab.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertShown(activity, shown[i]);
        }
    }

    private static void assertShown(MainActivity activity, Class<?> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Counts as visible only when the fragment is visible and its view is shown, which
            // also requires every ancestor view to be visible. Fragments never added are not in
            // the list and are not checked.
            boolean visible = fragment.isVisible() && fragment.getView().isShown();
            if (type.isInstance(fragment)) {
                assertTrue(type.getSimpleName() + " shown", visible);
            } else {
                assertFalse(fragment.getClass().getSimpleName() + " hidden", visible);
            }
        }
    }
}
