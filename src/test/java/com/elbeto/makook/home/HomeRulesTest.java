/*
 * Checks that a home page takes widgets only while they fit the inner height of its content area.
 * The test builds the launcher, gets the first page from the pager's adapter, and fills its
 * content with three views, each a third of the padded height. A fourth view must be refused and
 * left with no parent.
 */
package com.elbeto.makook.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.fragment.HomeSlidePageFragment;
import com.elbeto.makook.view.adapter.HomeSlidePagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class HomeRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void insertWidgetAcceptsWhileContentFitsThenRefusesAndTakesViewOut() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        HomeSlidePageFragment page = ((HomeSlidePagerAdapter) ((ViewPager) launcher.findViewById(R.id.pager)).getAdapter()).getView(0);
        ViewGroup content = page.content;
        // Inner height is the height minus top and bottom padding, split into three rows. For
        // example, 900 px inner gives rows of 300, and three rows fill it exactly. Integer
        // division can leave up to two spare pixels, which is less than a row.
        int row = (content.getHeight() - content.getPaddingTop() - content.getPaddingBottom()) / 3;
        for (int i = 0; i < 3; i++) {
            View fits = new View(launcher);
            fits.setLayoutParams(new ViewGroup.LayoutParams(content.getWidth(), row));
            assertTrue(page.insertWidget(fits));
        }
        View tooMuch = new View(launcher);
        // Width 1 makes the view as narrow as possible, so the refusal below comes from height
        // alone.
        tooMuch.setLayoutParams(new ViewGroup.LayoutParams(1, row));
        assertFalse(page.insertWidget(tooMuch));
        assertEquals(3, content.getChildCount());
        // A refused view must not stay attached to the content or to any other parent.
        assertNull(tooMuch.getParent());
    }
}
