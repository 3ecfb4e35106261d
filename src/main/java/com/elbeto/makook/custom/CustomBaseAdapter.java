package com.elbeto.makook.custom;

import android.widget.BaseAdapter;

/**
 * Common base of the store's list and grid adapters, so a screen can hold any of them in one
 * field.
 */
public abstract class CustomBaseAdapter extends BaseAdapter {
}
