/*
 * Holds one animation's settings: a floating flag, a duration, a screen position, a trigger array,
 * an animation type and a list of image strings. The public static ints are the values that
 * position and type take.
 */
package com.elbeto.makook.model.vos;

import java.util.ArrayList;

public class AnimatedModel {

  /**
   * Positions run row by row over a three-by-three grid: 1 to 3 are the top row from left to
   * right, 4 to 6 the middle row and 7 to 9 the bottom row.
   */
  public static int POSITION_LEFT_TOP = 1;
  public static int POSITION_CENTER_TOP = 2;
  public static int POSITION_RIGHT_TOP = 3;
  public static int POSITION_LEFT_CENTER = 4;
  public static int POSITION_CENTER_CENTER = 5;
  public static int POSITION_RIGHT_CENTER = 6;
  public static int POSITION_LEFT_BOTTOM = 7;
  public static int POSITION_CENTER_BOTTOM = 8;
  public static int POSITION_RIGHT_BOTTOM = 9;
  public static int ANIMATION_HIJRI = 1;
  public static int ANIMATION_ONCE = 2;
  public static int ANIMATION_INFINITE = 3;
  /**
   * Boxed, so setFloating can store null even though the default is false.
   */
  private Boolean floating = false;
  private long duration;
  private int position;
  private int[] when;
  private int type;
  public ArrayList<String> imgs;

  public Boolean getFloating() {
    return floating;
  }

  public void setFloating(Boolean floating) {
    this.floating = floating;
  }

  public int[] getWhen() {
    return when;
  }

  public int getPosition() {
    return position;
  }

  public void setWhen(int[] when) {
    this.when = when;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public int getType() {
    return type;
  }

  public long getDuration() {
    return duration;
  }

  /**
   * Returns the list itself, so changes made by callers show up in this model.
   */
  public ArrayList<String> getImgs() {
    return imgs;
  }

}
