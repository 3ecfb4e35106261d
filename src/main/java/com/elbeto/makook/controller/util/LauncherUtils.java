package com.elbeto.makook.controller.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.elbeto.makook.model.vos.AppModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the launcher screens: stored page data, the JSON form of app lists, icons and
 * backgrounds.
 */
public class LauncherUtils {

    /**
     * Side in pixels of the square icon thumbnail made by createThumb.
     */
    private static final int THUMB_SIZE = 72;

    /**
     * Stores data under key in the app's shared preferences. Saving null removes the key.
     */
    public static void saveData(Context context, String data, String key) {
        context.getSharedPreferences(Constants.SHARED_PREFS_FILE, Context.MODE_PRIVATE)
                .edit().putString(key, data).apply();
    }

    /**
     * The data stored under key, or null when none was saved or null was saved.
     */
    public static String readData(Context context, String key) {
        return context.getSharedPreferences(Constants.SHARED_PREFS_FILE, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /**
     * Writes each model as a JSON object: title, package name, activity name, position, launch
     * flags and id, and for a folder its apps as a nested array under APPS_MODELS_TAG. Icons are
     * not written.
     */
    public static JSONArray convertAppModelArrayListToJSONArray(ArrayList<AppModel> appModels) {
        JSONArray jsonArray = new JSONArray();
        for (AppModel appModel : appModels) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (appModel.getTitle() != null) {
                    jsonObject.put(AppModel.TITLE_TAG, appModel.getTitle().toString());
                }
                if (appModel.getPackageName() != null) {
                    jsonObject.put(AppModel.PACKAGE_NAME_TAG, appModel.getPackageName().toString());
                }
                if (appModel.getName() != null) {
                    jsonObject.put(AppModel.NAME_TAG, appModel.getName().toString());
                }
                jsonObject.put(AppModel.POSITION_TAG, appModel.getPosition());
                jsonObject.put(AppModel.LAUNCH_FLAGS_TAG, appModel.getLaunchFlags());
                if (appModel.getId() != null) {
                    jsonObject.put(AppModel.ID_TAG, appModel.getId());
                }
                jsonObject.put(AppModel.IS_FOLDER_TAG, appModel.isFolder());
                if (appModel.isFolder()) {
                    jsonObject.put(AppModel.APPS_MODELS_TAG, convertAppModelArrayListToJSONArray(appModel.getAppModels()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Reads back what convertAppModelArrayListToJSONArray wrote. An app gets its activity set from
     * its package and activity names, so its intent, equals and hashCode work at once; a folder
     * gets its apps from the nested array.
     */
    public static ArrayList<AppModel> convertJSONArrayToAppModelArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<AppModel> appModels = new ArrayList<AppModel>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AppModel appModel = new AppModel();
            if (jsonObject.has(AppModel.TITLE_TAG)) {
                appModel.setTitle(jsonObject.getString(AppModel.TITLE_TAG));
            }
            if (jsonObject.has(AppModel.ID_TAG)) {
                appModel.setId(jsonObject.getString(AppModel.ID_TAG));
            }
            appModel.setPosition(jsonObject.optInt(AppModel.POSITION_TAG));
            appModel.setLaunchFlags(jsonObject.optInt(AppModel.LAUNCH_FLAGS_TAG, appModel.getLaunchFlags()));
            if (jsonObject.optBoolean(AppModel.IS_FOLDER_TAG) && jsonObject.has(AppModel.APPS_MODELS_TAG)) {
                appModel.setAppModels(convertJSONArrayToAppModelArrayList(jsonObject.getJSONArray(AppModel.APPS_MODELS_TAG)));
            } else if (jsonObject.has(AppModel.PACKAGE_NAME_TAG) && jsonObject.has(AppModel.NAME_TAG)) {
                String packageName = jsonObject.getString(AppModel.PACKAGE_NAME_TAG);
                String name = jsonObject.getString(AppModel.NAME_TAG);
                appModel.setPackageName(packageName);
                appModel.setName(name);
                appModel.setActivity(new ComponentName(packageName, name), appModel.getLaunchFlags());
            }
            appModels.add(appModel);
        }
        return appModels;
    }

    /**
     * Makes the model's icon a THUMB_SIZE square bitmap thumbnail of drawable. Being a
     * BitmapDrawable, it can be written with the model.
     */
    public static void createThumb(AppModel appModel, Drawable drawable) {
        Bitmap thumb = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        drawable.draw(canvas);
        // The drawable may be shown elsewhere, so its bounds are put back.
        drawable.setBounds(oldBounds);
        appModel.setIcon(new BitmapDrawable(Resources.getSystem(), thumb));
    }

    /**
     * True when a package of that name is installed.
     */
    public static boolean isPackageInstalled(Context context, CharSequence packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName.toString(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
