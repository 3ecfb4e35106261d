/*
 * Shows a vertical list of app categories, each row holding the category name and a horizontal
 * strip with one cell per app in that category. getView rebuilds the strip on every call from
 * category.apps. When appsSectionFlag is Apps it uses the blue layouts and hides the price;
 * otherwise it shows a Free or Premium label. Tapping a cell opens ItemViewActivity with the
 * tapped app as a parcelable extra, found through the cell's view id.
 */
package com.elbeto.makook.view.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.activities.ItemViewActivity;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.custom.CustomBaseAdapter;
import com.elbeto.makook.model.vos.AppSection.App;
import com.elbeto.makook.model.vos.AppSection.AppCategory;

import java.util.List;

/**
 * <p>
 * A AppsByCategory Adapter Apps Blue by Category
 * </p>
 */


public class AppsByCategoryAdapter extends CustomBaseAdapter {

    public List<AppCategory> categories;
    LayoutInflater inflater;
    BaseActivity activity;
    /**
     * Compared with the exact text Apps; any other value picks the default layouts and shows the
     * price label.
     */
    String appsSectionFlag;

    public AppsByCategoryAdapter(BaseActivity baseActivity, List<AppCategory> appCategories, LayoutInflater layoutInflater, String appsFlag) {
        categories = appCategories;
        inflater = layoutInflater;
        activity = baseActivity;
        appsSectionFlag = appsFlag;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCategoryViewHolder viewHolder;

        // The row layout depends only on appsSectionFlag, which is fixed per adapter, so a
        // recycled row always matches the current mode.
        if (convertView == null) {
            if (appsSectionFlag.equals("Apps"))
                convertView = inflater.inflate(R.layout.blue_item_category_theme_layout, null);
            else
                convertView = inflater.inflate(R.layout.item_category_theme_layout, null);

            viewHolder = new AppCategoryViewHolder();
            viewHolder.scrollLinearLayout = (LinearLayout) convertView.findViewById(R.id.scrollLinearLayout);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppCategoryViewHolder) convertView.getTag();
        }

        final AppCategory category = categories.get(position);

        viewHolder.nameTextView.setText(category.categoryName);

        // A recycled row still holds the previous category's cells, so they are removed before the
        // new ones are added.
        if (viewHolder.scrollLinearLayout.getChildCount() != 0) {
            viewHolder.scrollLinearLayout.removeAllViews();
        }

        for (int i = 0; i < category.apps.size(); i++) {

            App app = category.apps.get(i);

            LinearLayout itemView;
            if (appsSectionFlag.equals("Apps"))
                itemView = (LinearLayout) inflater.inflate(R.layout.blue_item_theme_layout, null);
            else
                itemView = (LinearLayout) inflater.inflate(R.layout.item_theme_layout, null);
            // The id is the app's index in category.apps, which the click listener uses to pick
            // the app; for example, the third cell has id 2.
            itemView.setId(i);
            AppViewHolder itemViewHolder = new AppViewHolder();

            itemViewHolder.nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            itemViewHolder.priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            itemViewHolder.imageView = (ImageView) itemView.findViewById(R.id.imageView);

            itemViewHolder.nameTextView.setText(app.appName);

            if (appsSectionFlag.equals("Apps"))
                itemViewHolder.priceTextView.setVisibility(View.GONE);
            else {
                itemViewHolder.priceTextView.setVisibility(View.VISIBLE);
                // The price label is read from appDescription: only the exact text 0.00 shows
                // Free, and anything else shows Premium.
                if (app.appDescription.equals("0.00")) {
                    itemViewHolder.priceTextView.setText("Free");
                } else {
                    itemViewHolder.priceTextView.setText("Premium");
                }
            }

            activity.loadImage(itemViewHolder.imageView, app.icon);

            // Each cell gets the fixed width of the m110dp dimension, converted to whole pixels,
            // and the height its content needs.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.m110dp), LinearLayout.LayoutParams.WRAP_CONTENT);

            viewHolder.scrollLinearLayout.addView(itemView, llp);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent itemViewIntent = new Intent(activity, ItemViewActivity.class);
                    // category is final and captured per row, so view.getId() indexes that row's
                    // own apps list.
                    itemViewIntent.putExtra(BaseFragment.PARCELABLE_EXTRA, category.apps.get(view.getId()));
                    // The AppsKey extra is always Apps here, whatever appsSectionFlag holds.
                    itemViewIntent.putExtra("AppsKey", "Apps");
                    activity.startActivity(itemViewIntent);
                }
            });
        }

        return convertView;
    }


    /**
     * Kept as the row's tag, so a recycled row finds its name and strip without searching the
     * layout again.
     */
    private static class AppCategoryViewHolder {
        private LinearLayout scrollLinearLayout;
        private TextView nameTextView;
    }

    /**
     * Created for each cell and not attached to it; it only groups the lookups while the cell is
     * filled.
     */
    private static class AppViewHolder {
        private ImageView imageView;
        private TextView priceTextView;
        private TextView nameTextView;
    }
}
