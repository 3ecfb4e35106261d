package com.elbeto.makook.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbeto.makook.R;
import com.elbeto.makook.custom.FlowLayout;

/**
 * A home screen page whose FlowLayout takes widgets until it is full.
 */
public class HomeSlidePageFragment extends Fragment {
    public int position;
    public int size;
    public FlowLayout content;

    ViewGroup rootView;
    LayoutInflater inflater;

    public HomeSlidePageFragment() {
    }

    public HomeSlidePageFragment(int position, int size) {
        this.position = position;
        this.size = size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        // The view is reused. A view can have only one parent, so it is detached from its old one
        // before being returned.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_screen_slide_page, container, false);
            this.content = (FlowLayout) rootView.findViewById(R.id.content);

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }


    /**
     * The check compares the height measured with the view added with the laid-out height. When
     * the content would be taller, the view is taken back out and false is returned. A height of 0
     * (not laid out yet) always accepts. Without content, it returns true and adds nothing.
     */
    public Boolean insertWidget(View view) {
        if (content != null) {
            int idx = content.getChildCount();
            content.addView(view, idx);
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            if (content.getMeasuredHeight() > content.getHeight() && content.getHeight() > 0) {
                content.removeViewAt(idx);
                return false;
            }
        }
        return true;
    }

    /**
     * Laid-out height minus unconstrained content height, which is negative when the content
     * overflows. This needs content, so it is valid only after onCreateView.
     */
    public int availableSpace() {
        int size = content.getHeight();

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return size - content.getMeasuredHeight();
    }
}
