package com.torrorex.filter.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.filter.recommend.activity.RecommendActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The family page: the server's list of apps (stubs/server-data/Recommend/apps.json). */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void familyButtonListsTheServersAppsAndATapOpensEach() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main"); // installed here
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);

        RecommendActivity page = openFamilyPage();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0));
        assertEquals(2, list.getAdapter().getItemCount()); // this app's own entry is left out
        View first = row(list, 0);
        View second = row(list, 1);
        assertEquals("Sample Notes", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.iv_install).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_install).getVisibility());

        first.performClick();
        assertEquals(notes, shadowOf(page).getNextStartedActivity().getComponent());
        second.performClick();
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://apps.example/clock", link.getDataString());
    }

    @Test
    public void inChinaATapWithNoStoreOrBrowserKeepsThePageOpen() throws Exception {
        RecommendActivity page = openFamilyPage();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 1));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing installed opens the links
        try {
            row(list, 1).performClick();
        } finally {
            Locale.setDefault(locale);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertFalse(page.isFinishing());
    }

    /** The home page's family button opens the recommendation page. */
    private static RecommendActivity openFamilyPage() throws Exception {
        MainActivity main = TestApp.home();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionFragment) f.getView().findViewById(R.id.iv_family).performClick();
        }
        return TestApp.follow(main, RecommendActivity.class);
    }
}
