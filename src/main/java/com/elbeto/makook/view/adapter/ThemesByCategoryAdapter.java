/*
 * Fills a list with one row per category, each row showing the category name above a horizontal
 * strip of theme tiles. getView recycles the row view through a holder kept in its tag, then
 * empties the strip and rebuilds one tile per theme on every bind. Each tile shows the theme name,
 * an icon loaded by the activity and a free or premium label, and a click opens ItemViewActivity
 * with that theme. The activity passed in serves all rows for subscription checks, image loading,
 * dimensions and starting activities.
 */
package com.elbeto.makook.view.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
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
import com.elbeto.makook.model.vos.ThemeSection.Category;
import com.elbeto.makook.model.vos.ThemeSection.Theme;

import java.util.List;

/**
 * Class that display themes in categories
 */

public class ThemesByCategoryAdapter extends CustomBaseAdapter {
    LayoutInflater inflater;
    /**
     * Rows map one to one onto this list: getCount returns its size and getItem and getView index
     * it directly, so a position must be below its size.
     */
    public List<Category> categories;
    BaseActivity activity;

    public ThemesByCategoryAdapter(BaseActivity activity,List<Category> categories, LayoutInflater inflater) {
        Environment.getExternalStorageDirectory();
        this.categories = categories;
        this.inflater = inflater;
        this.activity = activity;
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
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        ThemeCategoryViewHolder holder;
        // A row is inflated only when there is nothing to recycle; the holder keeps the two
        // looked-up views in the row's tag so later binds skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_category_theme_layout, parent, false);
            holder = new ThemeCategoryViewHolder();

            holder.scrollLinearLayout = view.findViewById(R.id.scrollLinearLayout);
            holder.nameTextView = view.findViewById(R.id.nameTextView);
            view.setTag(holder);
        } else holder = (ThemeCategoryViewHolder) view.getTag();

        final Category category = categories.get(position);
        holder.nameTextView.setText(category.categoryName);

        // A recycled row still holds the tiles of the category it last showed, so the strip is
        // emptied before new tiles are added; otherwise tiles would pile up across binds.
        if (holder.scrollLinearLayout.getChildCount() != 0)
            for (int i = 0; i < holder.scrollLinearLayout.getChildCount(); i++)
                holder.scrollLinearLayout.removeAllViews();

        for (int i = 0; i < category.themes.size(); i++) {
            Theme theme = category.themes.get(i);
            LinearLayout themeLinearLayout = (LinearLayout) inflater.inflate(R.layout.item_theme_layout, parent, false);
            // The tile id is the theme's index in this category, and the click handler reads it
            // back; for a category with three themes the tiles get ids 0, 1 and 2, and clicking
            // the second sends category.themes.get(1).
            themeLinearLayout.setId(i);
            ThemeViewHolder themeViewHolder = new ThemeViewHolder();

            themeViewHolder.nameTextView = themeLinearLayout.findViewById(R.id.nameTextView);
            themeViewHolder.priceTextView = themeLinearLayout.findViewById(R.id.priceTextView);
            themeViewHolder.imageView = themeLinearLayout.findViewById(R.id.imageView);

            themeViewHolder.nameTextView.setText(theme.themeName);

            // The free label shows when the theme is free or when the activity reports an active
            // subscription; only a non-free theme without a subscription shows the premium label.
            if (theme.isFree())
                themeViewHolder.priceTextView.setText(R.string.theme_price_free);
            else {
                if (activity.checkSubscription())
                    themeViewHolder.priceTextView.setText(R.string.theme_price_free);
                else themeViewHolder.priceTextView.setText(R.string.theme_price_premium);
            }

            activity.loadImage(themeViewHolder.imageView, theme.icon, R.drawable.icon_place_holder);
            // Every tile gets the same fixed width from the m110dp dimension and wraps its height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.m110dp), LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.scrollLinearLayout.addView(themeLinearLayout, layoutParams);
            themeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ItemViewActivity.class);
                    intent.putExtra(BaseFragment.PARCELABLE_EXTRA, category.themes.get(view.getId()));
                    activity.startActivity(intent);
                }
            });
        }
        return view;
    }

    private static class ThemeCategoryViewHolder {
        private LinearLayout scrollLinearLayout;
        private TextView nameTextView;
    }

    private static class ThemeViewHolder {
        private TextView nameTextView;
        private TextView priceTextView;
        private ImageView imageView;
    }
}
