/*
 * Base fragment that tracks its webservice tasks the same way as BaseActivity. Tasks sit in a map
 * keyed by request type and arguments, a repeated key cancels the earlier task, and every pending
 * task is cancelled when the fragment's view is destroyed.
 */
package com.elbeto.makook.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.server.OnResponseReady;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment implements OnResponseReady {

    public static String PARCELABLE_EXTRA = "PARCELABLE_EXTRA";
    protected LayoutInflater mInflater;
    protected RelativeLayout containerRelativeLayout;
    /**
     * Set from getActivity in onCreate, so it is null before then and refers to the host activity
     * afterwards.
     */
    protected Context mContext;
    protected View root;
    protected Map<String, RestWebserviceTask> tasks;
    protected LayoutInflater inflater;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tasks = new HashMap<>();
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the inflater for subclasses, then returns Fragment's default view, which is null.
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResponseReady(Response response) {
    }

    /**
     * Replaces and cancels any earlier task with the same request key, then runs the new one on
     * the shared thread pool so tasks with different keys run in parallel.
     */
    protected void runTask(final RestWebserviceTask restWebserviceTask, String... datas) {
        RestWebserviceTask earlier = tasks.put(AppUtils.getRequestKey(restWebserviceTask.getWebserviceType(), datas), restWebserviceTask);
        if (earlier != null)
            earlier.cancel(true);
        restWebserviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datas);
    }

    /**
     * Cancels every tracked task that is neither cancelled nor finished, then clears the map.
     */
    protected void cancelRequests() {
        for (String key : tasks.keySet()) {
            if (tasks.get(key) != null && !tasks.get(key).isCancelled() && tasks.get(key).getStatus() != AsyncTask.Status.FINISHED) {
                tasks.get(key).cancel(true);
            }
        }
        tasks.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequests();
    }

}
