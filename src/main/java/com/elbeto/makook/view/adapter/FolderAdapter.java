/*
 * Shows the apps of a folder as icon-only cells, each with the icon the package manager returns
 * for the app's package. getCount and getView both read appModels, which setApps can replace. The
 * cells therefore follow that field rather than the list first given to the ArrayAdapter parent.
 */
package com.elbeto.makook.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elbeto.makook.R;
import com.elbeto.makook.model.vos.AppModel;

import java.util.ArrayList;

public class FolderAdapter extends ArrayAdapter<AppModel> {
    private ArrayList<AppModel> appModels = new ArrayList<AppModel>();
    private LayoutInflater inflater;
    private Activity activity;

    public FolderAdapter(Context context, ArrayList<AppModel> apps, LayoutInflater inflater) {
        // Resource id 0 is never used to inflate, because getView is overridden and inflates
        // cell_folder_app itself.
        super(context, 0, apps);

        this.appModels = apps;
        this.inflater = inflater;
        this.activity = (Activity) context;
    }

    /**
     * Changes the list getView reads; the count follows it.
     */
    public void setApps(ArrayList<AppModel> apps) {
        this.appModels = apps;
    }

    @Override
    public int getCount() {
        return appModels.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final AppModel info = appModels.get(position);
        // If we weren't given a view, inflate one
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_folder_app, parent, false);
        }

        Drawable icon = null;
        try {
            // Loaded on each call. When the package is not found, icon stays null and the image is
            // cleared, so a recycled cell does not keep an earlier icon.
            icon = activity.getPackageManager().getApplicationIcon(info.getPackageName().toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
        appIcon.setImageDrawable(icon);

        return convertView;
    }
}
