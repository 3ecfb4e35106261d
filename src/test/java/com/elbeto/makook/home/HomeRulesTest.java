package com.elbeto.makook.home;

import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.database.DatabaseHelper;
import com.elbeto.makook.controller.fragment.HomeSlidePageFragment;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.model.vos.ViewModel;
import com.elbeto.makook.view.adapter.HomeSlidePagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class HomeRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static AppModel app(String title, String pkg) {
        AppModel model = new AppModel();
        model.setTitle(title);
        model.setPackageName(pkg);
        model.setName(pkg + ".Main");
        return model;
    }

    @Test
    public void appAndFolderModelsRoundTripThroughViewsDatabase() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        AppModel folder = new AppModel();
        folder.setTitle("Games");
        folder.getAppModels().add(app("Chess", "com.example.chess"));
        folder.getAppModels().add(app("Go", "com.example.go"));
        long appId = db.insertView(new ViewModel(Constants.TYPE_SHORTCUT, 0, app("Notes", "com.example.notes")));
        long folderId = db.insertView(new ViewModel(Constants.TYPE_SHORTCUT, 0, folder));
        long widgetId = db.insertView(new ViewModel(Constants.TYPE_WIDGET, 7, null));

        List<ViewModel> rows = db.getViews();
        assertEquals(3, rows.size());
        AppModel notes = rows.get(0)._app;
        assertEquals(appId, rows.get(0).id);
        assertFalse(notes.isFolder());
        assertEquals("Notes", notes.getTitle());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), notes.getIntent().getComponent());
        assertEquals(0x10200000, notes.getIntent().getFlags());

        AppModel games = rows.get(1)._app;
        assertEquals(folderId, rows.get(1).id);
        assertTrue(games.isFolder());
        assertEquals("Games", games.getTitle());
        assertEquals(2, games.getAppModels().size());
        assertEquals("Go", games.getAppModels().get(1).getTitle());
        assertEquals(new ComponentName("com.example.go", "com.example.go.Main"),
                games.getAppModels().get(1).getIntent().getComponent());
        assertEquals(7, rows.get(2).appWidgetId);

        db.deleteView(folderId);
        rows = db.getViews();
        assertEquals(2, rows.size());
        assertEquals(appId, rows.get(0).id);
        assertEquals(widgetId, rows.get(1).id);
    }

    @Test
    public void insertWidgetAcceptsWhileContentFitsThenRefusesAndTakesViewOut() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        HomeSlidePageFragment page = ((HomeSlidePagerAdapter) ((ViewPager) launcher.findViewById(R.id.pager)).getAdapter()).getView(0);
        ViewGroup content = page.content;
        int row = (content.getHeight() - content.getPaddingTop() - content.getPaddingBottom()) / 3;
        for (int i = 0; i < 3; i++) {
            View fits = new View(launcher);
            fits.setLayoutParams(new ViewGroup.LayoutParams(content.getWidth(), row));
            assertTrue(page.insertWidget(fits));
        }
        View tooMuch = new View(launcher);
        tooMuch.setLayoutParams(new ViewGroup.LayoutParams(1, row));
        assertFalse(page.insertWidget(tooMuch));
        assertEquals(3, content.getChildCount());
        assertNull(tooMuch.getParent());
    }
}
