/*
 * Represents either a launcher entry for one app or a folder of such entries, built on
 * ApplicationInfo and made Java-serializable. getIntent and setActivity both build an ACTION_MAIN
 * launcher intent with launchFlags, and that intent is what equals and hashCode compare, together
 * with title. className, intent and icon are transient. writeObject adds the icon as PNG bytes
 * after the default fields, and readObject reads them back in the same order and rebuilds the
 * intent. A model counts as a folder when its appModels list is not empty.
 */
package com.elbeto.makook.model.vos;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class AppModel extends ApplicationInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  public static String POSITION_TAG = "position";
  public static String APPS_MODELS_TAG = "appModels";
  public static String IS_FOLDER_TAG = "isFolder";
  public static String TITLE_TAG = "title";
  public static String PACKAGE_NAME_TAG = "packageName";
  public static String NAME_TAG = "name";
  public static String INTENT_TAG = "intent";
  public static String ICON_TAG = "icon";
  public static String CLASS_NAME_TAG = "className";
  public static String LAUNCH_FLAGS_TAG = "launchFlags";
  public static String ID_TAG = "id";

  public CharSequence title;
  /**
   * packageName and name hide the String fields of the same names inherited from ApplicationInfo,
   * so code that holds this object as an ApplicationInfo reads those fields instead.
   */
  public CharSequence packageName;
  public CharSequence name;
  private transient ComponentName className;
  /**
   * This is the default for a new model: start in a new task and reset that task if needed.
   * getIntent applies whatever value the field holds at call time.
   */
  private int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
  private transient Intent intent;
  private transient Drawable icon;
  private boolean filtered;
  private int position;
  /**
   * Starts as an empty list so that isFolder can call size() on a new model.
   */
  private ArrayList<AppModel> appModels = new ArrayList<AppModel>();
  private boolean isFolder;
  private String id;

  public CharSequence getTitle() {
    return title;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public CharSequence getPackageName() {
    return packageName;
  }

  public void setPackageName(CharSequence packageName) {
    this.packageName = packageName;
  }

  public CharSequence getName() {
    return name;
  }

  public void setName(CharSequence name) {
    this.name = name;
  }

  public ComponentName getClassName() {
    return className;
  }

  public void setClassName(ComponentName className) {
    this.className = className;
  }

  public int getLaunchFlags() {
    return launchFlags;
  }

  public void setLaunchFlags(int launchFlags) {
    this.launchFlags = launchFlags;
  }

  /**
   * Builds a new component and intent on every call, so later changes to packageName, name or
   * launchFlags are picked up. Calling it also fills the intent field that equals and hashCode
   * read. If packageName or name is null, the toString calls throw NullPointerException.
   */
  public Intent getIntent() {
    className = new ComponentName(packageName.toString(), name.toString());
    intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setComponent(className);
    intent.setFlags(launchFlags);
    return intent;
  }

  /**
   * Unlike getIntent, this uses the given component directly and replaces launchFlags, without
   * reading packageName or name.
   */
  public final void setActivity(ComponentName className, int launchFlags) {
    this.className = className;
    this.launchFlags = launchFlags;
    intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setComponent(className);
    intent.setFlags(launchFlags);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AppModel)) {
      return false;
    }
    AppModel that = (AppModel) o;
    // Until getIntent, setActivity or readObject has set intent, a model equals only itself.
    if (intent == null || that.intent == null) {
      return false;
    }
    // Two models match when their titles are equal (two nulls count as equal) and their intents
    // name the same activity class. The package part of the component is not compared.
    if (!Objects.equals(title, that.title) ||
        !intent.getComponent().getClassName().equals(
            that.intent.getComponent().getClassName())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals so that equal models hash alike. For example, a model with a null title and
    // no intent yet hashes to 31 * 0 + 0 = 0. Because getIntent replaces intent, a model's hash
    // can change after that call.
    int result;
    result = (title != null ? title.hashCode() : 0);
    final String className = intent != null ? intent.getComponent().getClassName() : null;
    result = 31 * result + (className != null ? className.hashCode() : 0);
    return result;
  }

  /**
   * Writes the default fields first and then one extra object. readObject must read them in that
   * same order.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.defaultWriteObject();
    // write drawable field; null when there is no icon, so readObject always finds an entry
    byte[] image = null;
    if (icon != null) {
      // The cast requires the icon to be a BitmapDrawable.
      Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value of 100 has no effect. If compression fails, image
      // stays null and the icon is not restored on reading.
      boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
      if (success) {
        image = byteStream.toByteArray();
      }
    }
    oos.writeObject(image);
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    // Must come before reading the image object, to match the order that writeObject used.
    ois.defaultReadObject();
    // className, intent and icon are transient, so they are rebuilt here from the fields that were
    // restored.
    // A folder has no package or activity of its own, so only an app gets its intent back.
    if (packageName != null) {
      // The casts need packageName and name to have been stored as String. setActivity then
      // rebuilds the intent and keeps the restored launchFlags.
      className = new ComponentName((String) packageName, (String) name);
      setActivity(className, launchFlags);
    }
    // read drawable field
    byte[] image = (byte[]) ois.readObject();
    // A null or empty array leaves icon null. Otherwise the bitmap is wrapped using the system
    // Resources.
    if (image != null && image.length > 0) {
      Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
      icon = new BitmapDrawable(Resources.getSystem(), bitmap);
    }
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public ArrayList<AppModel> getAppModels() {
    return appModels;
  }

  public void setAppModels(ArrayList<AppModel> appModels) {
    this.appModels = appModels;
  }

  /**
   * Recomputes the flag from appModels on every call and overwrites the stored value. For example,
   * a model holding 2 apps reports true even after setFolder(false).
   */
  public boolean isFolder() {
    isFolder = appModels.size() != 0;
    return isFolder;
  }

  public void setFolder(boolean isFolder) {
    this.isFolder = isFolder;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isFiltered() {
    return filtered;
  }

  public void setFiltered(boolean filtered) {
    this.filtered = filtered;
  }
}
