/*
 * Feeds the payment-method chooser: one built-in single-line row per method, showing its name.
 * BeePayUtility.buildListAlert reports the tapped row's index, and getItem turns that index back
 * into its MethodModel.
 */
package com.vellelio.beepay.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelio.beepay.model.MethodModel;

import java.util.ArrayList;

/**
 * Rows of the payment-method chooser: each method's name.
 */
public class MethodListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<MethodModel> methodModels;

    public MethodListAdapter(Activity activity, ArrayList<MethodModel> methodModels) {
        this.activity = activity;
        // The caller's list is kept by reference, so its order is the row order.
        this.methodModels = methodModels;
    }

    @Override
    public int getCount() {
        return methodModels.size();
    }

    @Override
    public MethodModel getItem(int position) {
        return methodModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row, so scrolled-away rows are reused.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // text1 is the one TextView in the built-in simple_list_item_1 layout.
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        return convertView;
    }
}
