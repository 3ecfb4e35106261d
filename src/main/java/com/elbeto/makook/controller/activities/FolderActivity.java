/*
 * Shows the apps inside one launcher folder as a draggable grid over a blurred backdrop, with an
 * editable title. The folder model comes from LauncherSharedData; every handler reads and changes
 * appsArrayList, and saveApps writes the title and order back into that model and broadcasts
 * SAVE_APP_FILTER. A long press calls startEditing, which turns on drag mode and shows the home
 * strip, where an app can be dropped as a shortcut. In edit mode a tap unpacks a nested folder or
 * asks to uninstall an app. Back first leaves edit mode, and a second back saves and closes.
 */
package com.elbeto.makook.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbeto.gridview.DynamicGridView;
import com.elbeto.makook.R;
import com.elbeto.makook.controller.enums.LauncherStateEnum;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.view.adapter.ApplicationsAdapter;
import com.faradaj.blurbehind.BlurBehind;

import java.util.ArrayList;
import java.util.Collections;

public class FolderActivity extends BaseActivity {

    DynamicGridView gridView;
    LinearLayout homeLinearLayout;
    ArrayList<AppModel> appsArrayList;
    AppModel appModel;
    /**
     * Starts out null, which every check treats the same as not editing, until the first long
     * press sets EDIT_STATE.
     */
    LauncherStateEnum stateMode;
    ApplicationsAdapter applicationsAdapter;


    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);


        BlurBehind.getInstance()
                .withAlpha(90)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);


        init();
    }

    private void init() {
        appModel = LauncherSharedData.getSharedData().getAppModel();
        ArrayList<AppModel> tempDataSource = appModel.getAppModels();
        // appsArrayList is the list that the drag, unpack and launch handlers index by grid
        // position, so it must stay in the same order as the adapter's items.
        appsArrayList = appModel.getAppModels();
        for (int i = 0; i < tempDataSource.size(); i++) {
            appsArrayList.set(i, tempDataSource.get(i));

        }
        homeLinearLayout = (LinearLayout) findViewById(R.id.homeView);

        final EditText titleEditText = (EditText) findViewById(R.id.titleEditText);
        titleEditText.setText(appModel.getTitle());

        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Masking keeps only the action bits of actionId, so extra flag bits cannot stop a
                // match with IME_ACTION_DONE.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);

                        // The title stops taking focus after Done, so it cannot be edited again
                        // until tapped; the click listener below restores focusability and reopens
                        // the keyboard.
                        titleEditText.setFocusable(false);
                        titleEditText.setFocusableInTouchMode(false);
                        break;

                }
                // Returns true for every editor action, not only Done, so the default IME handling
                // never runs for this field.
                return true;
            }
        });
        titleEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titleEditText.setFocusable(true);
                titleEditText.setFocusableInTouchMode(true);
                titleEditText.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        //   Apps grid

        gridView = (DynamicGridView) findViewById(R.id.gridView);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        applicationsAdapter = new ApplicationsAdapter(this, 4, appModel.getAppModels(), inflater);
        gridView.setAdapter(applicationsAdapter);


        //dragging
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {

                // Swapping keeps appsArrayList in grid order, and saving after each move makes
                // positions follow at once, e.g. swap(list, 1, 3) on [A,B,C,D] gives [A,D,C,B],
                // saved as positions 0 to 3 in that order.
                Collections.swap(appsArrayList, oldPosition, newPosition);
                saveApps();
                currentPosition = newPosition;
            }
        });


        gridView.setOnHomeOverListener(new DynamicGridView.OnHomeOverListener() {
            @Override
            public void onHomeOverDrop(int dragPosition) {
                // On a drop, the strip returns to its idle tint and the dragged app is published
                // as the shared app model before ADD_SHORTCUT is broadcast. A later saveApps
                // replaces that shared model with the folder again.
                homeLinearLayout.setBackgroundColor(0x44000000);

                LauncherSharedData.getSharedData().setAppModel(appsArrayList.get(dragPosition));
                Intent intent = new Intent(Constants.ADD_SHORTCUT);
                sendBroadcast(intent);


            }

            @Override
            public void onHomeOverChanged(boolean homeOver) {
                if (homeOver) {
                    // The strip is tinted green only while the dragged item is over the home rect
                    // that startEditing passes to the grid.
                    homeLinearLayout.setBackgroundColor(0x6600FF00);

                } else {
                    homeLinearLayout.setBackgroundColor(0x44000000);
                }
            }
        });

        gridView.setOnClickListener(new DynamicGridView.OnClickListener() {
            @Override
            public void onClick(int position) {

                //unpack the folder or uninstall the app
                if (stateMode == LauncherStateEnum.EDIT_STATE) {
                    AppModel appModel = appsArrayList.get(position);


                    if (appModel.isFolder()) {

                        // A nested folder's apps are appended at the end, then the folder entry is
                        // removed, e.g. [A, F(x,y), B] becomes [A, B, x, y]; both adapter setters
                        // get the new list.
                        for (int i = 0; i < appModel.getAppModels().size(); i++)
                            appsArrayList.add(appModel.getAppModels().get(i));
                        appsArrayList.remove(appModel);

                        applicationsAdapter.setApps(appsArrayList);
                        applicationsAdapter.set(appsArrayList);


                    } else {
                        // Packages whose names begin with com.android or com.google are never
                        // offered for removal; any other package gets an ACTION_DELETE intent with
                        // a package: URI, which opens the system uninstall prompt.
                        if (!(appModel.getPackageName().toString().startsWith("com.android"))) {
                            if (!(appModel.getPackageName().toString().startsWith("com.google"))) {
                                Uri packageUri = Uri.fromParts("package", (String) appModel.getPackageName(), null);
                                Intent it = new Intent(Intent.ACTION_DELETE, packageUri);
                                startActivity(it);
                            }
                        }
                    }
                }
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppModel appModel = appsArrayList.get(position);

                // A tap on a nested folder does nothing here; only plain apps launch their stored
                // intent.
                if (!appModel.isFolder())
                    startActivity(appModel.getIntent());
            }

        });


        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                startEditing();
                return true;
            }
        });
    }


    public void startEditing() {
        stateMode = LauncherStateEnum.EDIT_STATE;
        applicationsAdapter.notifyDataSetChanged();
        // Edit mode on the grid starts 100 ms after the adapter refresh is requested, on a later
        // turn of the main loop, not in the same call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.startEditMode();
            }
        }, 100);

        homeLinearLayout.setVisibility(View.VISIBLE);
        // The strip's screen bounds are only known after the layout pass that follows making it
        // visible. The listener removes itself after its first run, so the grid gets the rect once
        // per startEditing.
        homeLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect homeRect = new Rect();
                homeLinearLayout.getGlobalVisibleRect(homeRect);
                gridView.setHomeRect(homeRect);

                homeLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Paging is turned off while editing so drags do not swipe the pager; stopEditing turns it
        // back on.
        // The drawer's pager exists only once the drawer has been opened; a folder opened from
        // the home screen has none to hold still.
        if (LauncherSharedData.getSharedData().getCustomViewPager() != null)
            LauncherSharedData.getSharedData().getCustomViewPager().setPagingEnabled(false);

    }

    /**
     * Reverses each step of startEditing, hiding the home strip and re-enabling the pager if there
     * is one, then saves.
     */
    public void stopEditing() {
        stateMode = LauncherStateEnum.NORMAL_STATE;
        if (LauncherSharedData.getSharedData().getCustomViewPager() != null)
            LauncherSharedData.getSharedData().getCustomViewPager().setPagingEnabled(true);
        applicationsAdapter.notifyDataSetChanged();
        gridView.stopEditMode();
        homeLinearLayout.setVisibility(View.GONE);

        saveApps();
    }

    /**
     * The title is read from the view on each save. Positions are renumbered 0 to n-1 in list
     * order, so the saved folder always matches what the grid shows.
     */
    private void saveApps() {
        EditText titleEditText = (EditText) findViewById(R.id.titleEditText);

        appModel.setTitle(titleEditText.getText().toString());
        for (int j = 0; j < appsArrayList.size(); j++) {
            appsArrayList.get(j).setPosition(j);
        }
        appModel.setAppModels(appsArrayList);

        LauncherSharedData.getSharedData().setAppModel(appModel);
        sendBroadcast(new Intent(Constants.SAVE_APP_FILTER));
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode only leaves edit mode, which saves, and keeps the folder open; the
        // activity closes only on a back press outside edit mode.
        if (stateMode == LauncherStateEnum.EDIT_STATE) {
            stopEditing();
        } else {
            saveApps();
            super.onBackPressed();
        }
    }
}
