/*
 * Shows one theme screenshot. The layout is inflated with a transparent background, and Glide
 * loads the image at the "url" argument into its ImageView at high priority, with no fade-in and
 * placeholder_ic showing until the image arrives.
 */
package com.elbeto.makook.controller.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbeto.makook.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.io.File;

public class ShotFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_shot, container, false);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        ImageView screenShot = (ImageView) rootView.findViewById(R.id.screenShot);
        File directory = Environment.getExternalStorageDirectory();
        new File(directory, "Kiwi");
        // The fragment must be given arguments holding "url" before its view is created, because
        // getArguments() is read without a check.
        Glide.with(getContext())
                .load(getArguments().getString("url"))
                .dontAnimate()
                .placeholder(R.drawable.placeholder_ic)
                .priority(Priority.HIGH)
                .into(screenShot);
        return rootView;
    }
}
