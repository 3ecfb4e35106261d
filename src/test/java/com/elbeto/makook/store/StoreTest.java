/*
 * Exercises StoreActivity's pager of sections (latest, top free, categories and installed), plus
 * the apps list and a change of subscription. setUp caches one installed theme, starts the store
 * and waits until the store's own status check has cached CHECK_SUB. Each test therefore starts
 * after that rebuild. Helpers reach section pages through the pager adapter, read each visible row
 * as a name and a price label, and swipe a grid with synthetic touch events to load more.
 */
package com.elbeto.makook.store;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.ItemViewActivity;
import com.elbeto.makook.controller.activities.StoreActivity;
import com.elbeto.makook.controller.listeners.event.LoadView;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.model.vos.AppSection.App;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.ThemeSection.Theme;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StoreTest {

    private StoreActivity store;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Seeds the installed list with Desert Dunes (id 102) so the installed section has one
        // known row.
        CachingUtils.saveValues(RuntimeEnvironment.getApplication(),
                "[{\"theme_id\":\"102\",\"theme_name\":\"Desert Dunes\",\"theme_price\":\"0.00\",\"Screenshot\":[]}]",
                Constants.FULL_DOWNLOADED_ARRAY);
        store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The store's own status check rebuilds the sections when it lands.
        TestSupport.waitFor(() -> CachingUtils.readValues(store, "CHECK_SUB") != null);
    }

    @Test
    public void sectionsShowLatestTopFreeWithMorePagesCategoriesAndInstalled() throws Exception {
        // The latest section is expected to hold both a free and a premium theme.
        assertTrue(shown(grid(0), 1).containsAll(List.of("Snow Peak:Free", "Lanterns:Premium")));
        AbsListView topFree = grid(1);
        assertEquals("Aurora:Free", shown(topFree, 1).get(0));
        // Swiping to the end of the first page is expected to load the next one, bringing the
        // count to 14.
        swipeToEnd(topFree);
        // The grid itself, not only the list behind its adapter, takes the added page.
        TestSupport.waitFor(() -> topFree.getCount() == 14);
        // Scrolls row 13, the last of the 14, into view so it has a child view to read and tap.
        topFree.setSelection(13);
        TestSupport.waitFor(() -> shown(topFree, 1).contains("Paper Fold:Free"));
        // Child indices count from the first visible row, so position 13 is mapped back to its
        // child; e.g. with row 8 first visible the child is index 5.
        topFree.performItemClick(topFree.getChildAt(13 - topFree.getFirstVisiblePosition()), 13, 0);
        Theme tapped = shadowOf(store).getNextStartedActivity().getParcelableExtra(BaseFragment.PARCELABLE_EXTRA);
        assertEquals("Paper Fold", tapped.themeName);

        store.findViewById(R.id.categoriesButton).performClick();
        ListView categories = section(2).findViewById(R.id.listView);
        // Category rows carry a scrollLinearLayout, so shown lists just their names; the adapter
        // holds three rows though only the first two are checked.
        assertEquals(List.of("Nature", "Abstract"), shown(categories, 2).subList(0, 2));
        assertEquals(3, categories.getAdapter().getCount());

        store.findViewById(R.id.installedButton).performClick();
        assertEquals(List.of("Desert Dunes:Free"), shown(grid(3), 1));
    }

    @Test
    public void subscriberSeesPremiumThemesAsFree() throws Exception {
        assertTrue(shown(grid(0), 1).contains("Lanterns:Premium"));
        CheckSubscriptionResponse subscription = new CheckSubscriptionResponse();
        subscription.error = 0;
        subscription.endDate = "2999-01-01 00:00:00";
        // Caching an active subscription and posting LoadView is expected to rebuild the sections,
        // flipping Lanterns from Premium to Free.
        CachingUtils.saveValues(store, subscription, "CHECK_SUB");
        EventBus.getDefault().post(new LoadView());
        // min is 0 because the outer wait already retries until the label changes.
        TestSupport.waitFor(() -> shown(grid(0), 0).contains("Lanterns:Free"));
    }

    @Test
    public void appsSectionListsAppsByCategoryAndOpensTheTappedApp() throws Exception {
        store.findViewById(R.id.appsButton).performClick();
        // Idles the main looper so the apps list set up after the click is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = (ListView) store.findViewById(R.id.appsContainer).findViewById(R.id.listView);
        assertEquals(List.of("Religion", "Education"), shown(apps, 2).subList(0, 2));
        // The apps list is expected to replace the section pager, which is hidden.
        assertEquals(View.GONE, store.findViewById(R.id.viewPager).getVisibility());

        // Each category row holds its apps in a scrollLinearLayout; child 1 of the first row is
        // the second app under Religion.
        ViewGroup religion = apps.getChildAt(0).findViewById(R.id.scrollLinearLayout);
        religion.getChildAt(1).performClick();
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Apps", opened.getStringExtra("AppsKey"));
        App app = opened.getParcelableExtra(BaseFragment.PARCELABLE_EXTRA);
        assertEquals("market://details?id=example.prayer.times", app.url);
    }

    /** The view of the section page at this position (one the pager has made). */
    private View section(int position) {
        ViewPager pager = store.findViewById(R.id.viewPager);
        // For a position the pager has already made, instantiateItem returns that fragment from
        // the adapter's own list instead of building a new one.
        return ((BaseFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
    }

    private AbsListView grid(int position) {
        return section(position).findViewById(R.id.gridView);
    }

    /** Waits for at least min rows, then each shown item's name and label ("name:label"). */
    private static List<String> shown(AbsListView list, int min) throws Exception {
        // Rows only appear after the sections load, so this waits for an adapter and at least min
        // laid-out rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() >= min);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Rows with a scrollLinearLayout are category rows with no price; e.g. a theme row
            // gives "Aurora:Free" and a category row gives "Nature".
            TextView price = item.findViewById(R.id.scrollLinearLayout) == null ? item.findViewById(R.id.priceTextView) : null;
            String name = ((TextView) item.findViewById(R.id.nameTextView)).getText().toString();
            items.add(price == null ? name : name + ":" + price.getText());
        }
        return items;
    }

    /** A finger drags the content up until the grid's last item is on screen. */
    private static void swipeToEnd(AbsListView grid) throws Exception {
        TestSupport.settle(50);
        // At most five swipes, stopping as soon as the last adapter item is visible.
        for (int swipe = 0; swipe < 5 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; swipe++) {
            long down = SystemClock.uptimeMillis();
            float x = grid.getWidth() / 2f;
            // Each swipe starts mid-width 5 px above the bottom and moves up in ten equal steps to
            // y = 5; e.g. with height 805, y starts at 800 and each step rises 79.5 px.
            float y = grid.getHeight() - 5;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y - step * (y - 5) / 10, 0));
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, 5, 0));
            TestSupport.settle(50);
        }
    }
}
