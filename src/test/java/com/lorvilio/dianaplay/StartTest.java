/*
 * Checks, under Robolectric, that launching LoadActivity while API calls are refused still reaches
 * MainActivity, with the launch extras carried through but no video list. It also checks that the
 * main screen's two tabs drive its ViewPager.
 */
package com.lorvilio.dianaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvilio.dianaplay.main.LoadActivity;
import com.lorvilio.dianaplay.main.MainActivity;
import com.lorvilio.dianaplay.manager.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the app object, the launcher and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Also the rule: a failed popular-videos fetch still starts MainActivity, its trending tab empty. */
    @Test
    public void launcherStartsMainScreenEvenWhenTheApiIsUnreachable() throws Exception {
        // Robolectric creates the application object named in the manifest, so this confirms
        // MyApplication is the one in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        TestSupport.pointApiAtClosedPort();
        MainActivity main = TestSupport.launchMain(new Intent(RuntimeEnvironment.getApplication(),
                LoadActivity.class).putExtra("campaign", "winter"));

        assertEquals("winter", main.getIntent().getStringExtra("campaign"));
        // No "videos" extra means the failed fetch passed nothing on, which is why the trending
        // list below has zero items.
        assertNull(main.getIntent().getStringExtra("videos"));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.video_list)).getAdapter().getItemCount());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.label_trending), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.label_select), tabs.getTabAt(1).getText());
        // Selecting tab 1 must move the pager to page 1, which shows the tabs are wired to the
        // pager.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
    }
}
