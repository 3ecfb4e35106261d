package com.elbeto.makook.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.fragment.AppsFragment;
import com.elbeto.makook.controller.listeners.event.LoadView;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.PurchaseHelper;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.view.adapter.ThemesSectionAdapter;

import org.greenrobot.eventbus.Subscribe;

/**
 * The store: the four theme sections in a pager, the apps section swapped into its own container,
 * and the subscription and web store buttons.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private View appsContainer;
    private ThemesSectionAdapter themesSectionAdapter;
    private PurchaseHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        appsContainer = findViewById(R.id.appsContainer);
        // Pages are Latest, Top free, Categories and Installed, in the buttons' order.
        themesSectionAdapter = new ThemesSectionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(themesSectionAdapter);

        findViewById(R.id.latestButton).setOnClickListener(this);
        findViewById(R.id.topFreeButton).setOnClickListener(this);
        findViewById(R.id.categoriesButton).setOnClickListener(this);
        findViewById(R.id.installedButton).setOnClickListener(this);
        findViewById(R.id.appsButton).setOnClickListener(this);
        findViewById(R.id.subscribeButton).setOnClickListener(this);
        findViewById(R.id.webStoreButton).setOnClickListener(this);

        purchaseHelper = new PurchaseHelper(this);
        // The answer is cached under "CHECK_SUB" and announced with LoadView.
        purchaseHelper.checkSub();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.latestButton:
                showSection(0);
                break;
            case R.id.topFreeButton:
                showSection(1);
                break;
            case R.id.categoriesButton:
                showSection(2);
                break;
            case R.id.installedButton:
                showSection(3);
                break;
            case R.id.appsButton:
                // Added once; a restored instance finds the fragment already in its container.
                if (getSupportFragmentManager().findFragmentById(R.id.appsContainer) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.appsContainer, new AppsFragment()).commit();
                }
                viewPager.setVisibility(View.GONE);
                appsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.subscribeButton:
                // BeePay serves the screen that made the last PurchaseHelper; the store takes it back.
                purchaseHelper = new PurchaseHelper(this);
                // Decides itself between subscribing and the unsubscribe or resubscribe question.
                purchaseHelper.unSubscribe(Constants.BEE_PAY_FEATURE_ID);
                break;
            case R.id.webStoreButton:
                startActivity(new Intent(mContext, AppStoreActivity.class));
                break;
        }
    }

    private void showSection(int position) {
        appsContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(position);
    }

    /**
     * Posted after a subscription check. The adapter answers POSITION_NONE, so every section is
     * rebuilt and its Free/Premium labels follow the new status.
     */
    @Subscribe
    public void onLoadView(LoadView event) {
        themesSectionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        purchaseHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        purchaseHelper.onDestroy();
        super.onDestroy();
    }
}
