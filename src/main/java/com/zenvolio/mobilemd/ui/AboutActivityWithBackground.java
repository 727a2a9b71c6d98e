package com.zenvolio.mobilemd.ui;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

/**
 * Shows the same about preferences as AboutActivity, hosted in a fragment under the app's own
 * title bar.
 */
public class AboutActivityWithBackground extends SuperActivity {

	private AboutFragment aboutFragment;

	/**
	 * This method inflates the all the View XML elements.
	 * 
	 * @param savedInstanceState
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mobie_settings_layout);
		// Only configures the title bar, whose left icon acts as back; it does not navigate
		// anywhere.
		redirectToStartScreen();

		FragmentTransaction t = getFragmentManager().beginTransaction();
		aboutFragment = new AboutFragment();
		// A new fragment is added on every onCreate, including recreation after a configuration
		// change, so one may be stacked over another.
		t.add(R.id.dummy_container_id, aboutFragment);
		t.commit();
	}

	private void redirectToStartScreen() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.about_this_app);
		
		titleBar.title.setVisibility(View.VISIBLE);
		titleBar.title.setEnabled(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            onBackPressed();
	        }
	    });
	}
	
	@SuppressLint("NewApi")
	public static class AboutFragment extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.about);
			
			// Requires an "app_version" preference in R.xml.about.
			findPreference("app_version").setSummary(ApplicationMobileMD.getVersionName());
		}
	}
}
