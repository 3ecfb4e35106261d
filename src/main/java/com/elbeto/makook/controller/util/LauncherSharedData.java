package com.elbeto.makook.controller.util;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.enums.LauncherStateEnum;
import com.elbeto.makook.custom.CustomViewPager;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.model.vos.Theme.ThemeModel;

import java.util.ArrayList;

/**
 * Process-wide data shared by the launcher screens: the Launcher, the app or folder being handed
 * between screens, the drawer's pager and its scrolling state, and the edit state.
 */
public class LauncherSharedData {

    private static LauncherSharedData sharedData;

    private Launcher launcher;
    private AppModel appModel;
    private ArrayList<AppModel> appModels;
    private CustomViewPager customViewPager;
    private int scrollingState = ViewPager.SCROLL_STATE_IDLE;
    private LauncherStateEnum stateMode = LauncherStateEnum.NORMAL_STATE;

    private LauncherSharedData() {
    }

    public static synchronized LauncherSharedData getSharedData() {
        if (sharedData == null) {
            sharedData = new LauncherSharedData();
        }
        return sharedData;
    }

    /**
     * The Launcher's current theme when it has one, else an empty theme whose getters give empty
     * values. Never null.
     */
    public ThemeModel getCurrentTheme(Context context) {
        if (launcher != null && launcher.currentTheme != null) {
            return launcher.currentTheme;
        }
        return new ThemeModel();
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }

    public void setAppModels(ArrayList<AppModel> appModels) {
        this.appModels = appModels;
    }

    public CustomViewPager getCustomViewPager() {
        return customViewPager;
    }

    public void setCustomViewPager(CustomViewPager customViewPager) {
        this.customViewPager = customViewPager;
    }

    public int getScrollingState() {
        return scrollingState;
    }

    public void setScrollingState(int scrollingState) {
        this.scrollingState = scrollingState;
    }

    public LauncherStateEnum getStateMode() {
        return stateMode;
    }

    public void setStateMode(LauncherStateEnum stateMode) {
        this.stateMode = stateMode;
    }
}
