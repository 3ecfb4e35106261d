/*
 * Shows one theme screenshot full screen. The screenshot is read from the launching intent's
 * parcelable extra in onCreate, and init then loads its image into the view, with a placeholder
 * drawable passed to loadImage.
 */
package com.elbeto.makook.controller.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.elbeto.makook.R;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.model.vos.ThemeSection.Screenshot;

public class FullImageActivity extends BaseActivity {
	
	private Screenshot screenshot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_image);
		
		
		// When the intent carries no extras, screenshot keeps its default of null.
		if(getIntent().getExtras() != null){
			screenshot = getIntent().getExtras().getParcelable(BaseFragment.PARCELABLE_EXTRA);
		}
		init();
	}
	
	private void init(){
		ImageView mImageView = (ImageView) findViewById(R.id.imageView);
		loadImage(mImageView, screenshot.image, R.drawable.screen_place_holder);
	}
	
}
