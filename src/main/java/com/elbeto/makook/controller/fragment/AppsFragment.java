/*
 * Shows a list of apps fetched live from the apps endpoint. onCreateView inflates the layout into
 * the inherited root before starting the request, so root already exists when onResponseReady
 * looks up the list view. The reply's AppsSection then feeds a new AppsByCategoryAdapter, and the
 * list is made visible at that point.
 */
package com.elbeto.makook.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.custom.CustomBaseAdapter;
import com.elbeto.makook.model.vos.AppSection.AppsSection;
import com.elbeto.makook.view.adapter.AppsByCategoryAdapter;

public class AppsFragment extends BaseFragment {

    private CustomBaseAdapter appsAdapter;

    /**
     * pageNum starts at 1 and is sent as page_num; totalPages is overwritten from each reply.
     */
    private int pageNum = 1;
    private int totalPages = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_apps_section, container, false);

        init();
        return root;

    }

    private void init() {
        WebserviceType webserviceType = WebserviceType.GET_APPS_BY_CATEGORIES;
        RestWebserviceTask restWebserviceTask = new RestWebserviceTask(mContext, webserviceType, this, RequestMode.LIVE);
        // Values follow the endpoint's key order, user_id then page_num, so the first call sends
        // user_id "1" and page_num "1".
        String[] values = {"1", String.valueOf(pageNum)};
        runTask(restWebserviceTask, values);
    }

    @Override
    public void onResponseReady(Response response) {
        super.onResponseReady(response);
        // A null response or null result leaves the list as it was; parseInt throws
        // NumberFormatException if totalPages is not numeric.
        if (response != null) {
            AppsSection appsSection = (AppsSection) response.result;
            if (appsSection != null) {
                totalPages = Integer.parseInt(appsSection.totalPages);

                ListView listView = (ListView) root.findViewById(R.id.listView);
                listView.setVisibility(View.VISIBLE);
                // Each response builds a fresh adapter over appsSection.data and replaces the
                // list's earlier one; getActivity() must be a BaseActivity for this cast.
                appsAdapter = new AppsByCategoryAdapter((BaseActivity) getActivity(), appsSection.data, mInflater, "Apps");
                listView.setAdapter(appsAdapter);

            }
        }
    }
}
