/*
 * A page of the app drawer: it takes its AppModel items, either handed to the constructor or
 * fetched from AppsActivity by page index, and reconciles them with the JSON stored under
 * Constants.APPS_DATA plus the page index. It then shows them in a DynamicGridView through an
 * ApplicationsAdapter. Grid callbacks swap items on drag, merge a dropped app into a folder, send
 * a shortcut broadcast on a drop over homeLinearLayout, and launch apps or open folders on tap.
 * startEditing and stopEditing switch between normal and edit state, mirroring it into
 * LauncherSharedData. Most list changes end in saveApps, and SaveAppReciever takes back a folder
 * edited in FolderActivity.
 */
package com.elbeto.makook.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elbeto.gridview.DynamicGridView;
import com.elbeto.makook.R;
import com.elbeto.makook.controller.activities.AppsActivity;
import com.elbeto.makook.controller.activities.FolderActivity;
import com.elbeto.makook.controller.enums.LauncherStateEnum;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.LauncherUtils;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.view.adapter.ApplicationsAdapter;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AppsPageFragment extends BaseFragment {

    /**
     * The page's items in display order. saveApps and readApps replace this reference with a new
     * list, so anything that holds the list must be handed it again after they run.
     */
    private ArrayList<AppModel> appsArrayList = new ArrayList<>();
    /**
     * Registered only just before FolderActivity starts, in onBlurComplete, and it unregisters
     * itself after the first broadcast it handles.
     */
    private BroadcastReceiver saveAppReciever = new SaveAppReciever();
    DynamicGridView gridView;
    ApplicationsAdapter applicationsAdapter;
    /**
     * The page's own copy of the edit state, checked by the click handlers; each onCreateView
     * resets it to normal.
     */
    LauncherStateEnum stateMode;
    ViewGroup rootView;
    LinearLayout homeLinearLayout;
    /**
     * Index of the last cell a dragged item was swapped into.
     */
    int currentPos;
    View draggedView;
    int draggedViewIndex;
    private int pageNum;
    /**
     * Argument key for the page index, so the index survives the system re-creating the fragment.
     */
    private static final String PAGE_NUM = "pageNum";

    /**
     * The system calls this constructor when it re-creates the page; the list stays empty, and
     * onCreateView treats that as the signal to restore the page from the arguments and the
     * activity.
     */
    public AppsPageFragment() {
    }

    /**
     * Binds the page to its list, layouts and index. The index is kept in the arguments too, so a
     * page the system re-creates with the no-arg constructor gets it back in onCreateView, which
     * fills its empty list and layouts from AppsActivity.
     */
    public AppsPageFragment(ArrayList<AppModel> appModels, RelativeLayout containerRelativeLayout, LinearLayout homeLinearLayout, int index) {
        // containerRelativeLayout and inflater are inherited fields, not declared in this class.
        this.containerRelativeLayout = containerRelativeLayout;
        this.homeLinearLayout = homeLinearLayout;
        this.appsArrayList = appModels;
        this.pageNum = index;
        Bundle arguments = new Bundle();
        arguments.putInt(PAGE_NUM, index);
        setArguments(arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup containerRelativeLayout, Bundle savedInstanceState) {
        this.inflater = inflater;
        // An empty list means no page data was handed in, so this page's index comes back from the
        // arguments, and its list and the layouts are taken from the hosting AppsActivity.
        if (appsArrayList.size() == 0) {
            AppsActivity appsFragmentActivity = (AppsActivity) getActivity();
            pageNum = getArguments().getInt(PAGE_NUM);
            if (appsFragmentActivity != null && appsFragmentActivity.getPagesArrayLists() != null && appsFragmentActivity.getPagesArrayLists().size() > pageNum) {
                appsArrayList = appsFragmentActivity.getPagesArrayLists().get(pageNum);
            }
            homeLinearLayout = appsFragmentActivity.getHomeLinearLayout();
            this.containerRelativeLayout = appsFragmentActivity.getContainerRelativeLayout();

        }
        // The shared state in LauncherSharedData is checked separately below, so a page can start
        // its grid in edit mode even though stateMode reads normal.
        stateMode = LauncherStateEnum.NORMAL_STATE;

        // The root view is kept across view re-creation, so the grid, adapter and listeners are
        // built once per fragment instance and later calls return the same view.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_apps_page, containerRelativeLayout, false);
            // Clipping is off so that cells scaled to 115% or being dragged can draw beyond their
            // parents' bounds.
            rootView.setClipChildren(false);
            rootView.setClipToPadding(false);
            // With nothing stored for this page, the current list is written as the first record,
            // de-duplicated and renumbered. Otherwise readApps merges the stored order with it.
            if (LauncherUtils.readData(getActivity(), Constants.APPS_DATA + pageNum) == null) {
                saveApps();
            } else {
                readApps();
            }

            rootView.setBackgroundColor(Color.TRANSPARENT);
            gridView = (DynamicGridView) rootView
                    .findViewById(R.id.gridView);
            gridView.setBackgroundColor(Color.TRANSPARENT);

            // The grid shows the columns the drawer counts a page with, and each of the counted
            // rows takes an equal share of the grid's height, so the page's last row fits.
            final AppsActivity appsActivity = (AppsActivity) getActivity();
            gridView.setNumColumns(appsActivity.getCellInRows());
            applicationsAdapter = new ApplicationsAdapter(gridView.getContext(), appsActivity.getCellInRows(), appsArrayList, inflater) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View cell = super.getView(position, convertView, parent);
                    // Example: a grid 1200 pixels tall with 5 rows gives each cell a height of 240
                    // pixels.
                    cell.getLayoutParams().height = parent.getHeight() / appsActivity.getRowsNumber();
                    return cell;
                }
            };
            gridView.setAdapter(applicationsAdapter);
            // LauncherSharedData holds the edit state across pages, so a page created while
            // another page is being edited joins edit mode.
            if (LauncherSharedData.getSharedData().getStateMode() == LauncherStateEnum.EDIT_STATE) {
                gridView.startEditMode();
            }

            gridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
                @Override
                public void onEditModeChanged(boolean inEditMode) {
                    Log.d("", "jordan inEditMode " + inEditMode + " " + stateMode);
                }
            });

            gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                @Override
                public void onDragStarted(int i) {
                }

                @Override
                public void onDragPositionsChanged(int oldPosition, int newPosition) {
                    // Undoes the hover highlight that onOverPositionsChanged put on the target
                    // cell, then swaps the two models and saves. Folders are scaled through
                    // appImg; apps are scaled through appIcon, which also loses its folder
                    // background.
                    View addedView = gridView.getChildAt(newPosition);
                    if (appsArrayList.get(newPosition).isFolder()) {
                        addedView.findViewById(R.id.appImg).setScaleX(1.0f);
                        addedView.findViewById(R.id.appImg).setScaleY(1.0f);

                    } else {
                        ImageView appIcon = ((ImageView) addedView.findViewById(R.id.appIcon));
                        appIcon.setBackgroundResource(0);
                        appIcon.setScaleX(1.0f);
                        appIcon.setScaleY(1.0f);

                    }
                    // Only the two entries trade places; for example, dragging index 2 onto index
                    // 5 leaves every other index where it was.
                    Collections.swap(appsArrayList, oldPosition, newPosition);
                    applicationsAdapter.setApps(appsArrayList);
                    saveApps();
                    currentPos = newPosition;
                }
            });

            gridView.setOnOverViewListener(new DynamicGridView.OnOverViewListener() {
                @Override
                public void onOverPositionsChanged(int oldPosition, int newPosition) {
                    // While a drag hovers over a cell, the cell grows by 15%, and a plain app also
                    // gets folder_background behind its icon to preview that a drop would make a
                    // folder.
                    View addedView = gridView.getChildAt(newPosition);
                    if (appsArrayList.get(newPosition).isFolder()) {
                        addedView.findViewById(R.id.appImg).setScaleX(1.15f);
                        addedView.findViewById(R.id.appImg).setScaleY(1.15f);
                    } else {
                        ImageView appIcon = ((ImageView) addedView.findViewById(R.id.appIcon));
                        appIcon.setBackgroundResource(R.drawable.folder_background);
                        appIcon.setScaleX(1.15f);
                        appIcon.setScaleY(1.15f);
                    }
                }

                @Override
                public void onDrop(int oldPosition, int newPosition) {
                    // Nothing changes when either position equals the list size, which lies past
                    // the last item, or when the dragged item is a folder, so folders are never
                    // nested by a drop.
                    if (appsArrayList.size() != oldPosition
                            && appsArrayList.size() != newPosition
                            && !appsArrayList.get(oldPosition).isFolder()) {
                        AppModel folderModel = appsArrayList.get(newPosition);
                        ArrayList<AppModel> folderApps = folderModel.getAppModels();
                        // Dropping onto a plain app builds a new folder in the target's slot,
                        // holding the target at position 0 and the dragged app at position 1.
                        // Example: dropping index 4 onto index 1 of [A,B,C,D,E] gives
                        // [A,Folder(B,E),C,D].
                        if (!folderModel.isFolder()) {
                            folderModel = new AppModel();
                            folderModel.setTitle(getActivity().getResources().getString(R.string.folder));
                            folderModel.setPosition(newPosition);
                            folderApps = new ArrayList<>();
                            appsArrayList.get(newPosition).setPosition(0);
                            appsArrayList.get(oldPosition).setPosition(1);
                            folderApps.add(appsArrayList.get(newPosition));
                            folderApps.add(appsArrayList.get(oldPosition));
                            folderModel.setAppModels(folderApps);
                            appsArrayList.set(newPosition, folderModel);
                            appsArrayList.remove(appsArrayList.get(oldPosition));
                        } else {
                            // Dropping onto a folder appends the dragged app with the folder's
                            // size as its position, unless the folder already holds it. The
                            // dragged entry leaves the page either way.
                            if (!folderApps.contains(appsArrayList.get(oldPosition))) {
                                appsArrayList.get(oldPosition).setPosition(folderApps.size());
                                folderApps.add(appsArrayList.get(oldPosition));
                            }
                            folderModel.setAppModels(folderApps);
                            appsArrayList.set(newPosition, folderModel);
                            appsArrayList.remove(appsArrayList.get(oldPosition));
                        }

                        // The removal shifts every later item down by one, so positions are reset
                        // to indices; in the example above, C becomes 2 and D becomes 3.
                        for (int i = 0; i < appsArrayList.size(); i++) {
                            appsArrayList.get(i).setPosition(i);
                        }
                        saveApps();
                        applicationsAdapter.setApps(appsArrayList);
                        applicationsAdapter.set(appsArrayList);
                    }

                }
            });

            gridView.setOnHomeOverListener(new DynamicGridView.OnHomeOverListener() {

                @Override
                public void onHomeOverDrop(int newPosition) {
                    // The strip returns to its idle tint. The broadcast carries no extras, so the
                    // dropped model travels to its handler through LauncherSharedData.
                    homeLinearLayout.setBackgroundColor(0x44000000);
                    LauncherSharedData.getSharedData().setAppModel(appsArrayList.get(newPosition));
                    final Intent intent = new Intent(Constants.ADD_SHORTCUT);
                    getActivity().sendBroadcast(intent);
                    Toast.makeText(getActivity(), R.string.shortcut_created, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onHomeOverChanged(boolean isOver) {
                    // Colours are ARGB: translucent green while a dragged item is over the home
                    // strip, and the idle translucent black otherwise.
                    if (isOver) {
                        homeLinearLayout.setBackgroundColor(0x6600FF00);
                    } else {
                        homeLinearLayout.setBackgroundColor(0x44000000);
                    }
                }

            });

            gridView.setOnClickListener(new DynamicGridView.OnClickListener() {
                @Override
                public void onClick(int pos) {
                    // Taps act here only in edit state. A tapped folder is dissolved: its apps are
                    // appended at the end and the folder entry is removed, for example
                    // [A,F(B,C),D] becomes [A,D,B,C]. Nothing is saved here; stopEditing writes
                    // the result.
                    if (stateMode == LauncherStateEnum.EDIT_STATE) {
                        AppModel appModel = appsArrayList.get(pos);
                        if (appModel.isFolder()) {
                            for (int i = 0; i < appModel.getAppModels().size(); i++) {
                                appsArrayList.add(appModel.getAppModels().get(i));
                            }
                            appsArrayList.remove(appModel);
                            applicationsAdapter.setApps(appsArrayList);

                            applicationsAdapter.set(appsArrayList);
                        } else {
                            // Apps whose package name starts with either of these prefixes get no
                            // uninstall prompt; any other app opens the system uninstall screen
                            // for its package.
                            if (!appModel.getPackageName().toString().startsWith("com.android")
                                    && !appModel.getPackageName().toString().startsWith("com.google")) {
                                Uri packageUri = Uri.fromParts("package", (String) appModel.getPackageName(), null);
                                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                                startActivity(uninstallIntent);
                            }
                        }
                    }
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    AppModel appModel = appsArrayList.get(pos);
                    // Launching needs normal state and an idle pager, which keeps a swipe between
                    // pages from opening an app.
                    if (stateMode == LauncherStateEnum.NORMAL_STATE
                            && LauncherSharedData.getSharedData().getScrollingState() == ViewPager.SCROLL_STATE_IDLE) {
                        if (appModel.isFolder()) {
                            // FolderActivity gets the page list and the folder through
                            // LauncherSharedData. The receiver is registered before the activity
                            // starts, so the save broadcast sent back for the folder is caught.
                            LauncherSharedData.getSharedData().setAppModels(appsArrayList);
                            LauncherSharedData.getSharedData().setAppModel(appModel);
                            BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                                @Override
                                public void onBlurComplete() {
                                    getActivity().registerReceiver(saveAppReciever, new IntentFilter(Constants.SAVE_APP_FILTER));
                                    Intent intent = new Intent(getActivity(), FolderActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(0, 0);
                                }

                            });

                        } else {
                            // Any exception from the launch is caught and ignored, so an app that
                            // can't be started does nothing on tap.
                            try {
                                startActivity(appModel.getIntent());
                                getActivity().overridePendingTransition(0, 0);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // Returning true consumes the long press, so no item click follows it.
                    if (stateMode == LauncherStateEnum.NORMAL_STATE) {
                        startEditing();
                    }
                    return true;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the same root view, and clipping is turned off on it again here.
        ViewGroup frameLayout = (ViewGroup) getView();
        frameLayout.setClipChildren(false);
        frameLayout.setClipToPadding(false);
    }

    /**
     * Does nothing until onCreateView has built the adapter. It shows the home strip, records edit
     * state both locally and in LauncherSharedData, and rebinds the cells. It starts the grid's
     * edit mode 100 ms later, passes the strip's screen rectangle to the grid, shrinks the pager
     * to 95%, and stops paging.
     */
    public void startEditing() {
        if (applicationsAdapter != null) {
            homeLinearLayout.setVisibility(View.VISIBLE);
            stateMode = LauncherStateEnum.EDIT_STATE;
            LauncherSharedData.getSharedData().setStateMode(stateMode);
            applicationsAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.startEditMode();
                }
            }, 100);

            Rect rect = new Rect();
            homeLinearLayout.getGlobalVisibleRect(rect);
            // The strip has just been made visible, so its on-screen rectangle is known only after
            // the next layout pass. The listener reads it once and then removes itself, so later
            // layouts don't call it again.
            homeLinearLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            homeLinearLayout.getGlobalVisibleRect(rect);
                            gridView.setHomeRect(rect);
                            homeLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            containerRelativeLayout.findViewById(R.id.pager).setScaleX(0.95f);
            containerRelativeLayout.findViewById(R.id.pager).setScaleY(0.95f);
            LauncherSharedData.getSharedData().getCustomViewPager().setPagingEnabled(false);

        }
    }

    /**
     * Reverses startEditing's state, paging and strip changes, then saves. This also persists the
     * edits made in edit state, such as dissolved folders, which the tap handler doesn't save.
     * rootView must already exist.
     */
    public void stopEditing() {
        Log.d("", "jordan stopEditing");
        stateMode = LauncherStateEnum.NORMAL_STATE;
        LauncherSharedData.getSharedData().getCustomViewPager().setPagingEnabled(true);
        LauncherSharedData.getSharedData().setStateMode(stateMode);
        if (applicationsAdapter != null) {
            applicationsAdapter.notifyDataSetChanged();
        }
        gridView = (DynamicGridView) rootView
                .findViewById(R.id.gridView);
        if (gridView != null) {
            gridView.stopEditMode();
        }
        homeLinearLayout.setVisibility(View.GONE);
        saveApps();
    }

    /**
     * Keeps the first occurrence of each item in its original order, judged by AppModel's equals
     * and hashCode; for example, [A,B,A,C] becomes [A,B,C]. A new list is returned.
     */
    public static List<AppModel> getNoDuplicated(List<? extends AppModel> items) {
        Set<AppModel> set = new LinkedHashSet<AppModel>(items);
        ArrayList<AppModel> returnList = new ArrayList<>(set);
        return returnList;
    }

    /**
     * Writes the edited folder back into the slot given by its position, which must be a valid
     * index of the page list. It then drops duplicates, refreshes the adapter, saves, and
     * unregisters itself, so it handles one broadcast per opening of a folder.
     */
    public class SaveAppReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppModel appModel = LauncherSharedData.getSharedData().getAppModel();
            appsArrayList.set(appModel.getPosition(), appModel);
            appsArrayList = new ArrayList<>(getNoDuplicated(appsArrayList));
            applicationsAdapter.setApps(appsArrayList);
            applicationsAdapter.set(appsArrayList);
            applicationsAdapter.notifyDataSetChanged();
            saveApps();
            context.unregisterReceiver(saveAppReciever);
        }
    }

    /**
     * Duplicates are dropped and positions are reset to list indices before the list is written as
     * JSON under APPS_DATA + pageNum.
     */
    private void saveApps() {
        // Only storage is written here; callers update the adapter themselves.
        appsArrayList = new ArrayList<>(getNoDuplicated(appsArrayList));
        for (int i = 0; i < appsArrayList.size(); i++) {
            appsArrayList.get(i).setPosition(i);
        }
        LauncherUtils.saveData(getActivity(), LauncherUtils.convertAppModelArrayListToJSONArray(appsArrayList).toString(), Constants.APPS_DATA + pageNum);
    }

    /**
     * True when the items, or the apps of their folders, hold an app with the same activity.
     */
    private static boolean holds(List<AppModel> items, AppModel app) {
        for (AppModel item : items) {
            if (item.isFolder() ? holds(item.getAppModels(), app)
                    : item.getIntent().getComponent().equals(app.getIntent().getComponent())) {
                return true;
            }
        }
        return false;
    }

    private void readApps() {
        try {
            ArrayList<AppModel> tempDataSource = LauncherUtils.convertJSONArrayToAppModelArrayList(new JSONArray(LauncherUtils.readData(getActivity(), Constants.APPS_DATA + pageNum)));
            boolean isChanged = false;
            // Drop apps that are no longer installed
            for (int i = 0; i < tempDataSource.size(); i++) {
                // After a removal, i is stepped back so the item that moved into slot i is checked
                // too; removing at index 2 moves the old index 3 to index 2.
                if (!tempDataSource.get(i).isFolder() && !LauncherUtils.isPackageInstalled(getActivity(), tempDataSource.get(i).getPackageName())) {
                    tempDataSource.remove(i);
                    i--;
                    isChanged = true;
                }
            }
            if (isChanged) {
                ArrayList<AppModel> renumbered = new ArrayList<>();
                for (int i = 0; i < tempDataSource.size(); i++) {
                    AppModel appModel = tempDataSource.get(i);
                    appModel.setPosition(i);
                    renumbered.add(appModel);
                }
                tempDataSource = renumbered;
            }

            // When the current list is longer, the stored items come first in their order and the
            // current apps found neither among them nor in their folders stay after them.
            if (appsArrayList.size() > tempDataSource.size()) {
                // Example: stored [A,Folder(B)] with current [A,B,C] gives [A,Folder(B),C],
                // because B is already found in the folder.
                ArrayList<AppModel> merged = new ArrayList<>(tempDataSource);
                for (AppModel app : appsArrayList) {
                    if (!holds(tempDataSource, app)) {
                        merged.add(app);
                    }
                }
                appsArrayList = merged;
                isChanged = true;
            } else {
                // The stored list is adopted, and each item is set into its stored position when
                // that position is in range. Since saveApps stores positions equal to indices,
                // this normally leaves the order as stored.
                appsArrayList = tempDataSource;
                for (int k = 0; k < tempDataSource.size(); k++) {
                    if (tempDataSource.get(k).getPosition() < tempDataSource.size()) {
                        appsArrayList.set(tempDataSource.get(k).getPosition(), tempDataSource.get(k));
                    }
                }
            }
            // Storage is rewritten only when items were removed or merged, so an unchanged page
            // triggers no extra write.
            if (isChanged) {
                saveApps();
            }
        } catch (JSONException e) {
            // A stored string that isn't a valid JSON array leaves the current list unchanged, and
            // nothing is saved.
            e.printStackTrace();
        }
    }
}
