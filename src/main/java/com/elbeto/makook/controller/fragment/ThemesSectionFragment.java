/*
 * Shows one themes section: the installed section lists cached, fully downloaded themes in a grid,
 * the categories section fetches categories from the web service into a list, and every other
 * section fetches pages of themes into a grid. onViewCreated calls init, which either starts that
 * first load or, when an adapter is already held from an earlier view, only reattaches it and its
 * listeners to the new views. Web results come back through onResponseReady, which builds the
 * adapter from the first page and appends later pages to the shared data list. Later pages are
 * requested through loadMoreSection when the user scrolls to the end, gated by pageNum, totalPages
 * and userScrolled.
 */
package com.elbeto.makook.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.activities.ItemViewActivity;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.ThemeSectionType;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.server.ListParser;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.custom.CustomBaseAdapter;
import com.elbeto.makook.model.vos.ThemeSection.Theme;
import com.elbeto.makook.model.vos.ThemeSection.ThemeCategoriesSection;
import com.elbeto.makook.model.vos.ThemeSection.ThemeSection;
import com.elbeto.makook.view.adapter.ThemesAdapter;
import com.elbeto.makook.view.adapter.ThemesByCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying App themes section screen.
 */
public class ThemesSectionFragment extends BaseFragment {
    /**
     * Set by the one-argument constructor and left null by the no-argument one, in which case init
     * falls back to LATEST.
     */
    private ThemeSectionType themeSection;
    private ProgressBar progressBar;
    /**
     * Kept across view re-creation; whether it is null decides if init loads data or only
     * reattaches this adapter.
     */
    private CustomBaseAdapter themesAdapter;
    /**
     * Page requested next, starting at 1; it is incremented before each load-more request, and
     * paging stops once it reaches totalPages, which each section response overwrites.
     */
    private int pageNum = 1;
    private int totalPages = 1;

    /**
     * Set only when the user starts a touch scroll and cleared when a page request fires, so
     * scroll callbacks from layout or new data alone never request a page.
     */
    private boolean userScrolled = false;

    private GridView gridView;
    /**
     * Created when the first section page arrives and kept so init can put it back on a re-created
     * grid.
     */
    private AbsListView.OnScrollListener loadMoreListener;

    /**
     * All loaded themes of a paged section, in order; each page is appended here, the adapter
     * shows this same list, and the click listeners index into it by grid position.
     */
    private List<Theme> data = new ArrayList<>();

    public ThemesSectionFragment() {

    }

    public ThemesSectionFragment(ThemeSectionType themeSection) {
        this.themeSection = themeSection;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // root is what init and onResponseReady later search for the grid and list views.
        root = inflater.inflate(R.layout.fragment_themes_section, container, false);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init() {
        // A null adapter means nothing has loaded yet, so this branch starts the first load for
        // the chosen section.
        if (themesAdapter == null) {
            if (themeSection == null) {
                themeSection = ThemeSectionType.LATEST;
            }

            switch (themeSection) {
                case INSTALLED:
                    // The installed section needs no request: the cached string is parsed into
                    // themes, and a null parse result becomes an empty list so the grid still gets
                    // an adapter.
                    String fullDownloadedThemesString = (String) CachingUtils.readValues(mContext, Constants.FULL_DOWNLOADED_ARRAY);
                    ListParser listParser = new ListParser();
                    List<Theme> fullDownloadedThemes = (ArrayList<Theme>) listParser.parse(Theme.class, fullDownloadedThemesString);

                    if (fullDownloadedThemes == null) {
                        fullDownloadedThemes = new ArrayList<>();
                    }

                    // This local variable, not the gridView field, holds the grid here, so the
                    // field stays unset for the installed section.
                    GridView gridView = (GridView)root.findViewById(R.id.gridView);
                    themesAdapter = new ThemesAdapter(((BaseActivity)getActivity()), fullDownloadedThemes, mInflater);
                    gridView.setAdapter(themesAdapter);

                    // Copied into a final local so the anonymous listener can capture it; a tapped
                    // position maps straight into this list because the adapter was built on it.
                    final List<Theme> finalFullDownloadedThemes = fullDownloadedThemes;
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent themeIntent = new Intent(getContext(), ItemViewActivity.class);
                            themeIntent.putExtra(PARCELABLE_EXTRA, finalFullDownloadedThemes.get(position));
                            getActivity().startActivity(themeIntent);
                        }
                    });

                    break;
                case CATEGORIES:
                    progressBar.setVisibility(View.VISIBLE);

                    // Sent with the section id, a constant "1" and the current page; the result
                    // comes back to onResponseReady as GET_THEMES_BY_CATEGORIES.
                    RestWebserviceTask rwt = new RestWebserviceTask(mContext, WebserviceType.GET_THEMES_BY_CATEGORIES, this, RequestMode.LIVE);

                    String[] optionalParams = {String.valueOf(themeSection.id), "1", String.valueOf(pageNum)};
                    runTask(rwt, optionalParams);

                    break;
                default:
                    progressBar.setVisibility(View.VISIBLE);

                    // Every other section requests its first page the same way; the result comes
                    // back as GET_THEMES_BY_SECTION.
                    rwt = new RestWebserviceTask(mContext, WebserviceType.GET_THEMES_BY_SECTION, this, RequestMode.LIVE);

                    optionalParams = new String[] {String.valueOf(themeSection.id), "1", String.valueOf(pageNum)};
                    runTask(rwt, optionalParams);
                    break;
            }
        } else {
            // The categories go back in the list view; the other sections' grid gets back its
            // taps, which hand over the tapped theme, and its load-more scrolling.
            gridView = ((GridView) root.findViewById(R.id.gridView));
            if (themeSection == ThemeSectionType.CATEGORIES) {
                gridView.setVisibility(View.GONE);
                ListView categoriesListView = (ListView) root.findViewById(R.id.listView);
                categoriesListView.setVisibility(View.VISIBLE);
                categoriesListView.setAdapter(themesAdapter);
            } else {
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent themeIntent = new Intent(getContext(), ItemViewActivity.class);
                        themeIntent.putExtra(PARCELABLE_EXTRA, (Parcelable) themesAdapter.getItem(position));
                        getActivity().startActivity(themeIntent);
                    }
                });
                // For the installed section loadMoreListener was never created, so this passes
                // null and the grid gets no scroll listener.
                gridView.setOnScrollListener(loadMoreListener);
                gridView.setAdapter(themesAdapter);
            }
        }
    }

    @Override
    public void onResponseReady(Response response) {
        super.onResponseReady(response);

        if (response != null) {
            switch (response.webserviceType) {
                case GET_THEMES_BY_SECTION:
                    progressBar.setVisibility(View.GONE);
                    ThemeSection themeSection = (ThemeSection) response.result;

                    if (themeSection != null) {
                        // totalPages arrives as a string and is parsed with Integer.parseInt,
                        // which throws NumberFormatException on a non-numeric value.
                        totalPages = Integer.parseInt(themeSection.totalPages);

                        gridView = ((GridView) root.findViewById(R.id.gridView));
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent themeIntent = new Intent(getContext(), ItemViewActivity.class);
                                themeIntent.putExtra(PARCELABLE_EXTRA, data.get(position));
                                getActivity().startActivity(themeIntent);
                            }
                        });

                        // Appending before creating the adapter means the adapter wraps the same
                        // list that later pages extend.
                        data.addAll(themeSection.data);

                        themesAdapter = new ThemesAdapter(((BaseActivity)getActivity()), data, mInflater);
                        gridView.setAdapter(themesAdapter);
                        // The listener is stored in loadMoreListener at the same time it is
                        // attached, so init can reuse it.
                        gridView.setOnScrollListener(loadMoreListener = new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                    userScrolled = true;
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // The end is reached when first visible plus visible count equals
                                // the total: with 20 items, 12 + 8 = 20; with pageNum 1 and
                                // totalPages 3, pageNum becomes 2 and page 2 is requested.
                                // Clearing userScrolled first stops repeated onScroll calls at the
                                // bottom from requesting page 3 until the user touch-scrolls
                                // again.
                                if (userScrolled && (firstVisibleItem + visibleItemCount) == totalItemCount && pageNum < totalPages) {
                                    userScrolled = false;
                                    pageNum++;
                                    loadMoreSection();
                                }
                            }
                        });
                    }
                    break;
                // Later pages keep the grid and adapter from the first page and only grow the
                // shared list.
                case GET_THEMES_BY_SECTION_LOAD:
                    progressBar.setVisibility(View.GONE);
                    ThemeSection themeSectionLoad = (ThemeSection)response.result;

                    if (themeSectionLoad != null) {
                        totalPages = Integer.parseInt(themeSectionLoad.totalPages);

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent themeIntent = new Intent(getContext(), ItemViewActivity.class);
                                themeIntent.putExtra(PARCELABLE_EXTRA, data.get(position));
                                getActivity().startActivity(themeIntent);
                            }
                        });

                        data.addAll(themeSectionLoad.data);

                        // Enough to show the new items, because themesAdapter was built on data.
                        themesAdapter.notifyDataSetChanged();
                    }
                    break;
                // Categories arrive in a single response with no paging: the grid is hidden and
                // the list shown with a new category adapter.
                case GET_THEMES_BY_CATEGORIES:
                    progressBar.setVisibility(View.GONE);
                    ThemeCategoriesSection themeCategoriesSection = (ThemeCategoriesSection) response.result;

                    if (themeCategoriesSection != null) {
                        GridView categoriesGridView = (GridView) root.findViewById(R.id.gridView);
                        categoriesGridView.setVisibility(View.GONE);

                        ListView categoriesListView = (ListView) root.findViewById(R.id.listView);
                        categoriesListView.setVisibility(View.VISIBLE);

                        themesAdapter = new ThemesByCategoryAdapter(((BaseActivity)getActivity()), themeCategoriesSection.data, mInflater);
                        categoriesListView.setAdapter(themesAdapter);
                    }
                    break;
            }
        }
    }

    /**
     * Requests page pageNum, which the scroll listener has already incremented; the result returns
     * as GET_THEMES_BY_SECTION_LOAD and is appended by onResponseReady.
     */
    public void loadMoreSection() {
        progressBar.setVisibility(View.VISIBLE);

        RestWebserviceTask rwt = new RestWebserviceTask(mContext, WebserviceType.GET_THEMES_BY_SECTION_LOAD, this, RequestMode.LIVE);

        String[] optionalParams = {String.valueOf(themeSection.id), "1", String.valueOf(pageNum)};
        runTask(rwt, optionalParams);
    }
}
