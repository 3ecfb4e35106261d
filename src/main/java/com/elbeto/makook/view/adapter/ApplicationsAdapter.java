/*
 * Fills a rearrangeable grid with launcher cells, one per AppModel, where each entry is either a
 * single app or a folder. Folder cells nest a FolderGridView fed by a FolderAdapter with up to
 * four apps. App cells show the installed icon, the title and the current theme's background.
 * getView calls getAppIcon, which loads the icon, stores it in drawables at the model's own
 * position and then sets it through getIconByName, a scan of drawables by package name. In edit
 * state a delete badge appears on folders and on apps outside the com.android and com.google
 * prefixes.
 */
package com.elbeto.makook.view.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeto.gridview.BaseDynamicGridAdapter;
import com.elbeto.makook.R;
import com.elbeto.makook.controller.enums.LauncherStateEnum;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.LauncherUtils;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.FolderGridView;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.model.vos.Theme.NewThemeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicationsAdapter extends BaseDynamicGridAdapter {
    /**
     * Each slot holds null or a one-entry map from package name to icon. Slots are indexed by
     * AppModel.getPosition, not by grid position.
     */
    private ArrayList<HashMap<String, Drawable>> drawables = new ArrayList<HashMap<String, Drawable>>();
    private ArrayList<AppModel> appsModels = new ArrayList<AppModel>();
    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * The reference is taken once at construction, so the activity assigning a new theme model
     * later does not reach this adapter.
     */
    private NewThemeModel currentThemeModel;

    public ApplicationsAdapter(Context context, int columnCount, ArrayList<AppModel> apps, LayoutInflater inflater) {
        super(context, apps, columnCount);
        this.appsModels = apps;
        this.inflater = inflater;
        // The context must be a BaseActivity, since the adapter uses its theme, its image loading
        // and its package manager.
        this.activity = (BaseActivity) context;
        currentThemeModel = activity.currentThemeModel;
        // drawables gets one slot per top-level item plus one per app inside each folder, so
        // getAppIcon can set the slot at appModel.getPosition(). For example, three items where
        // one folder holds five apps give 3 + 5 = 8 slots. setApps adds slots for a longer list.
        for (int i = 0; i < appsModels.size(); i++) {
            drawables.add(null);

            if (appsModels.get(i).isFolder()) {
                for (int j = 0; j < appsModels.get(i).getAppModels().size(); j++) {
                    drawables.add(null);
                }
            }
        }
    }

    /**
     * Replaces the backing list, drops its duplicates in place (the caller's list and the items it
     * then hands to set stay the same as the cells), and gives drawables a slot for each item.
     */
    public void setApps(ArrayList<AppModel> apps) {
        this.appsModels = apps;
        List<AppModel> noDuplicated = getNoDuplicated(appsModels);
        appsModels.clear();
        appsModels.addAll(noDuplicated);
        while (drawables.size() < appsModels.size()) {
            drawables.add(null);
        }
    }

    /**
     * Keeps the first of each group of equal models, as AppModel's equals and hashCode judge them,
     * in their original order; for example A, B, A, C gives A, B, C. The input list itself is not
     * changed.
     */
    public static List<AppModel> getNoDuplicated(List<? extends AppModel> list) {

        // Create a new list
        Set<AppModel> set = new LinkedHashSet<>();
        List<AppModel> newList = new ArrayList<>();

        // Add the elements to set
        set.addAll(list);

        // Add all the elements in the set to the new list
        // to get rid of duplicated items
        newList.addAll(set);

        return newList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppModel appModel = appsModels.get(position);

        View view;

        // A new view is inflated on every call; convertView is not reused.
        if (appModel.isFolder()) {
            view = inflater.inflate(R.layout.cell_folder, parent, false);
            FolderGridView gridView = (FolderGridView) view.findViewById(R.id.folderGridView);

            ArrayList<AppModel> models = appModel.getAppModels();

            // Folders with more than four apps preview only the first four; for example, six apps
            // give a preview of apps 0 to 3. With four or fewer, the folder's own list goes to the
            // adapter.
            if (appModel.getAppModels().size() > 4) {
                models = new ArrayList<AppModel>();
                for (int i = 0; i < 4; i++) {
                    models.add(appModel.getAppModels().get(i));
                }
            }

            gridView.setAdapter(new FolderAdapter(activity, models, inflater));
            // The preview grid neither takes focus nor handles item clicks of its own.
            gridView.setFocusable(false);
            gridView.setOnItemClickListener(null);

            TextView textView = (TextView) view.findViewById(R.id.appTitle);
            textView.setText(appModel.getTitle());
            Typeface type = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            textView.setTypeface(type);
            textView.setTextSize(11);
        } else {
            view = inflater.inflate(R.layout.cell_app, parent, false);

            final ImageView backIcon = (ImageView) view.findViewById(R.id.backIcon);
            ImageView iconButton = (ImageView) view.findViewById(R.id.appIcon);

            getAppIcon(iconButton, appModel, position);

            View delete = view.findViewById(R.id.delete);
            // App cells start with the delete badge hidden; the edit-state check below may show it
            // again.
            delete.setVisibility(View.GONE);

            TextView textView = (TextView) view.findViewById(R.id.appTitle);

            if (appModel.getTitle() != null)
                textView.setText(appModel.getTitle());

            Typeface type = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            textView.setTypeface(type);
            textView.setTextSize(11);

            // The theme's app background is drawn only when a theme with a background is set;
            // otherwise backIcon keeps what the layout gives it.
            if (currentThemeModel != null) {
                if (currentThemeModel.appBackground != null) {
                    activity.loadDrawbleImage(currentThemeModel.appBackground, backIcon);
                }
            }
        }

        // Edit state shows the delete badge on every folder, and on apps whose package name is
        // known and starts with neither com.android nor com.google. For example, a package
        // beginning with com.google. stays without a badge.
        if (LauncherSharedData.getSharedData().getStateMode() == LauncherStateEnum.EDIT_STATE) {
            if (appModel.isFolder()) {
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            } else {
                if (appModel.getPackageName() != null) {
                    if (!appModel.getPackageName().toString().startsWith("com.android") &&
                            !appModel.getPackageName().toString().startsWith("com.google")) {
                        view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return view;
    }

    private void getAppIcon(final ImageView iconButton, final AppModel appModel, int position) {
        // Stays null when the package manager cannot find the package.
        Drawable icon = null;
        try {
            icon = activity.getPackageManager().getApplicationInfo(appModel.getPackageName().toString(), 0).loadIcon(activity.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The thumbnail is made once per model: setFiltered marks the model, so later getView
        // calls skip createThumb.
        if (!appModel.isFiltered() && icon != null) {
            LauncherUtils.createThumb(appModel, icon);
            appModel.setFiltered(true);
        }

        final HashMap<String, Drawable> hashMap = new HashMap<String, Drawable>();
        hashMap.put(appModel.getPackageName().toString(), icon);

        // Overwrites the slot at the model's stored position. That position must be below
        // drawables.size(), which the constructor and setApps size the list for.
        drawables.set(appModel.getPosition(), hashMap);

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // Looks the icon up by package name, not by slot, so the first slot holding a
                // non-null icon for this package supplies it.
                iconButton.setBackground(getIconByName(appModel.getPackageName().toString()));
            }
        });
    }

    private Drawable getIconByName(String packageName) {
        Drawable drawable = null;

        // Scans slots from 0 and returns the first non-null icon stored for the package, or null
        // if no slot has one.
        for (int i = 0; i < drawables.size(); i++) {
            if (drawables.get(i) != null && drawables.get(i).get(packageName) != null) {
                drawable = drawables.get(i).get(packageName);
                break;
            }
        }
        return drawable;
    }
}
