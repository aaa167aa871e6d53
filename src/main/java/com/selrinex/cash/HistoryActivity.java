/*
 * Shows the wallet history screen: two swipeable tabs of history fragments, a banner ad at the
 * bottom container and an interstitial ad kept loaded. onCreate first reads the ad ids from the
 * cached JSON config, then setupAds uses them to build both ads. setupAds also wires the pager,
 * its adapter, the tabs, the tab font and the toolbar, so the whole screen is assembled in that
 * one call. loadAdConfig must run before setupAds, because the three id fields start empty and are
 * only filled from the stored JSON.
 */
package com.selrinex.cash;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import lorrora.functionutility.AppUtils;
import lorrora.functionutility.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    private AppUtils helper;
	private Context context;
	private TabLayout tabLayout;
	/**
	 * Built in setupAds with the support FragmentManager; it owns the two history fragments for
	 * the life of the activity.
	 */
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter; 
	private ViewPager viewPager;
	/**
	 * Created in setupAds and loaded right away; its close listener requests a new ad, so one is
	 * reloaded after every close.
	 */
	public InterstitialAd interstitialAd;
	/**
	 * These three ids stay empty unless loadAdConfig finds them in the stored config; any that are
	 * missing stay empty.
	 */
	String bannerAdUnitId = "";
	String interstitialAdUnitId = "";
	String appId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		context = this;
		helper = new AppUtils(context);
		helper.setTransparentStatusBar();
		// Order matters: setupAds reads bannerAdUnitId, interstitialAdUnitId and appId, which only
		// loadAdConfig fills in.
		loadAdConfig();
		setupAds();
	}

	private void setupAds() {
		 MobileAds.initialize(this, appId);
		final LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.ad_View);
		AdView mAdView = new AdView(this);
		 mAdView.setAdSize(AdSize.BANNER);
		 mAdView.setAdUnitId(bannerAdUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The container is shown when a banner arrives and removed from layout when loading fails,
		// so no empty ad strip is left on screen.
		mAdView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adContainer.setVisibility(View.VISIBLE);
			}

			public void onAdFailedToLoad(int errorCode) {
				adContainer.setVisibility(View.GONE);
			}
		});
		adContainer.addView(mAdView);
		
		 interstitialAd = new InterstitialAd(this);
		 
		 interstitialAd.setAdUnitId(interstitialAdUnitId);
		 
		 loadInterstitialAd();
		 
		 // Each close requests a fresh interstitial, so the next one is already loading after the
		 // user dismisses the current one.
		 interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                	loadInterstitialAd();
                }
        });
		
		pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) { }

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy and rebuild either history list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // Give the TabLayout the ViewPager 
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // Adds one tab per adapter page, titled from getPageTitle; with getCount fixed at 2 this
        // adds two tabs.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) { 
            tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(i)));
        }
        
        
        // Tab color
        tabLayout.setTabTextColors(getResources().getColor(R.color.material_color_control_highlight), getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color2));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.material_color_primary));
        // The indicator height is given in pixels, so its visible thickness changes with screen
        // density.
        tabLayout.setSelectedTabIndicatorHeight(8);
        tabLayout.setupWithViewPager(viewPager);

        // Fill gravity with fixed mode splits the bar width evenly between the two tabs instead of
        // letting them scroll.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Runs after setupWithViewPager because it changes the tab views that exist at that
        // moment; tabs added later would keep the default font.
        applyTabTypeface();
        setupToolbar();
	}
	
	/**
	 * Sets the font by walking the TabLayout's views: child 0 is cast to the strip holding the tab
	 * views, and each tab's TextView children get the typeface. The casts depend on that view
	 * nesting; a different child layout would throw ClassCastException.
	 */
	private void applyTabTypeface() {
		// The font is loaded from the app's assets on each call, so fonts/Font2.ttf must be
		// packaged there.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Font2.ttf");
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }
	    
	    /**
	     * Makes the toolbar the action bar, hides the coins box and notification icon, sets the
	     * title and turns the back arrow into a way to close the screen.
	     */
	    public void setupToolbar() {
	    	
	    	viewPager.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
	    	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarInner);
			setSupportActionBar(toolbar);
			TextView mTitle = (TextView) toolbar.findViewById(R.id.mtitle);
			ImageView notiff = (ImageView) toolbar.findViewById(R.id.notif);
			LinearLayout coinsbox = (LinearLayout) toolbar.findViewById(R.id.coins_box);
			// INVISIBLE, not GONE, so the coins box still takes its space and the title keeps its
			// position.
			coinsbox.setVisibility(View.INVISIBLE);
			notiff.setVisibility(View.GONE);
			mTitle.setText("Wallet History");
			// showing the back button in action bar
			ActionBar actionbar = getSupportActionBar();
			// getSupportActionBar is not null here because setSupportActionBar was called with the
			// toolbar just above.
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setHomeAsUpIndicator(R.drawable.ic_action_leftarrow);
	    	// Tapping the navigation arrow closes this screen and returns to the one that opened
	    	// it.
	    	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
	        
	        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case android.R.id.home:
						finish();
						return true;

					default:
						break;
					}
					return false;
				}
			});
	    }

	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return super.onCreateOptionsMenu(menu);
		}
	    
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The home item finishes the activity but still falls through to super, so the result
			// returned is whatever super gives.
			if (item.getItemId() == android.R.id.home) {
				finish();
			}

			return super.onOptionsItemSelected(item);
		}
	    
	    @Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}
		
		/**
		 * Builds a new request on each call; interstitialAd must already exist, so this can only
		 * run after setupAds has created it.
		 */
		public void loadInterstitialAd(){
			AdRequest adRequestInter = new AdRequest.Builder().build();
    		interstitialAd.loadAd(adRequestInter);
		}
		
		/**
		 * Reads the config JSON saved under "json_data" and takes banner, interstitial and appid
		 * from its "data" object. With nothing stored, the empty default makes JSONObject throw
		 * JSONException, which is caught and printed, leaving all ids empty. Keys are read in
		 * order, so if only "appid" is missing the banner and interstitial ids are already set and
		 * only appId stays empty.
		 */
		public void loadAdConfig() {
	        String json = PreferenceHelper.getString(this.context, "json_data", "");
	        if (json != null) {
	            try {
	                JSONObject jobj = new JSONObject(json);
	                JSONObject data = jobj.getJSONObject("data");
	                bannerAdUnitId = data.getString("banner");
	                interstitialAdUnitId = data.getString("interstitial");
	                appId = data.getString("appid");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    
	    
	    /**
	     * An inner class, so getPageTitle can use the activity's getResources; both fragments are
	     * created once, when the adapter is built.
	     */
	    class HistoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	        /** ViewPagerItems we use in the adapter */
	        private Fragment[] fragments = new Fragment[] {
	        		new OffersHistoryFragment(),
	        		new OffersHistoryFragment3()
	            };

	        public HistoryPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getItemPosition(Object object) {
	            // Pages never move or change, so notifyDataSetChanged keeps the existing fragments
	            // instead of recreating them.
	            return POSITION_UNCHANGED;
	        }

	        @Override
	        public Fragment getItem(int position) {
	            // Only positions 0 and 1 are valid; any other index throws
	            // ArrayIndexOutOfBoundsException.
	            return fragments[position];
	        }

	        @Override
	        public int getCount() {
	            // Must match the length of the fragments array and the number of titles handled in
	            // getPageTitle.
	            return 2; //number of tabs you have 
	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	        	String tab_title = null;
	            switch (position) {
	                // Titles come from the tab_titles_history string array; any position other
	                // than 0 or 1 gets a null title.
	                case 0: tab_title = getResources().getStringArray(R.array.tab_titles_history)[0]; break;
	                case 1: tab_title = getResources().getStringArray(R.array.tab_titles_history)[1]; break;
	            }
	            return tab_title;
	        }

	       
	    }
}
