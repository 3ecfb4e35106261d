/*
 * Shows a list of themes, each row with the theme name, a price label and the theme icon loaded
 * through the activity. Rows are recycled through a ThemeViewHolder kept in the view tag. The
 * label reads free when the theme costs nothing or when the activity's checkSubscription returns
 * true, and premium otherwise.
 */
package com.elbeto.makook.view.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeto.makook.R;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.CustomBaseAdapter;
import com.elbeto.makook.model.vos.ThemeSection.Theme;

import java.util.List;

/**
 * <p>
 * An adapter listing themes with their name, price label and icon
 * </p>
 */


public class ThemesAdapter extends CustomBaseAdapter {
    public List<Theme> themesList;
    BaseActivity activity;
    LayoutInflater inflater;

    public ThemesAdapter(BaseActivity baseActivity, List<Theme> themes, LayoutInflater layoutInflater) {
        themesList = themes;
        inflater = layoutInflater;
        activity = baseActivity;
    }

    @Override
    public int getCount() {
        return themesList.size();
    }

    @Override
    public Object getItem(int i) {
        return themesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder viewHolder;

        if (convertView == null) {
            // Inflated without a parent, so no parent is used to apply the root's layout
            // attributes.
            convertView = inflater.inflate(R.layout.item_theme_layout, null);

            viewHolder = new ThemeViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ThemeViewHolder) convertView.getTag();
        }

        Theme theme = themesList.get(position);

        viewHolder.nameTextView.setText(theme.themeName);
        // For example, a price of 1.99 shows the free label when checkSubscription returns true
        // and the premium label otherwise, while 0.00 shows free either way.
        if (theme.isFree()) {
            viewHolder.priceTextView.setText(R.string.theme_price_free);
        } else {
            if (activity.checkSubscription())
                viewHolder.priceTextView.setText(R.string.theme_price_free);
            else
                viewHolder.priceTextView.setText(R.string.theme_price_premium);
        }
        // Every row, new or recycled, reloads its icon, so a recycled row gets this theme's icon,
        // with icon_place_holder passed along as the placeholder.
        activity.loadImage(viewHolder.imageView, theme.icon, R.drawable.icon_place_holder);

        return convertView;
    }

    /**
     * Stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ThemeViewHolder {
        private ImageView imageView;
        private TextView priceTextView;
        private TextView nameTextView;
    }
}
