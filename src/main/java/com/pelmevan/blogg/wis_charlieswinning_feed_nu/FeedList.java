/*
 * Main screen that lists up to 100 stored articles, optionally hiding read ones, and opens one
 * when tapped. onCreate starts the analytics tracker, optionally checks for upgrades and adds an
 * ad view, then builds the list. onResume rebuilds the list so changes made elsewhere show on
 * return. The options menu drives sync, settings, reset, mark-all-read and the About dialog, and
 * each change to the list is followed by a rebuild. Articles and the adapter's list must stay in
 * the same order, because taps look up the article by row position.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.RSS.Article;

import java.util.ArrayList;
import java.util.List;

public class FeedList extends ListActivity {

	/**
	 * Holds the rows in display order; the click listener indexes it by position.
	 */
	private List<Article> Articles = null;
	private DataHelper dh; 
	String domain = "";
	GoogleAnalyticsTracker feed_tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		domain =  getString(R.string.maindomain).replace("http://", "/");
		feed_tracker = GoogleAnalyticsTracker.getInstance();
		feed_tracker.start(getString(R.string.feed_tracker), this);
		feed_tracker.trackPageView(domain + "/ArticleList");

		dh = DataHelper.getDataHelper(getApplicationContext());

		// Has to run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.main);


		// Upgrade checks and ads run only when an owner publisher id is configured.
		if(getString(R.string.appowner_publisher).length() > 0){
			InitialSetup.CheckUpgrades(this);	

			int latestReadPostId = dh.GetLatestId();
			String keys = getString(R.string.feedDescription);
			// Keywords come from the most recently read post when its id is positive, and
			// otherwise from the feed description.
			if(latestReadPostId > 0)
				keys = dh.getKeywordsOfId(latestReadPostId);

			setupAds(keys);
		}
		populateBlogList();

		ListView feedListView = getListView();
		feedListView.setOnItemClickListener(listlistener);
	}

	private void setupAds(String keywords) {
		RelativeLayout adcontainer = (RelativeLayout)findViewById(R.id.adContainer);		
		MyAdMob ads = new MyAdMob(this, keywords);				
		adcontainer.addView(ads);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh_listview();
	}

	private void populateBlogList() {
		Articles = new ArrayList<Article>();
		// The adapter wraps this fresh empty list and Articles is reassigned below; fa.add then
		// copies each item into the wrapped list in the same order, which keeps row positions
		// aligned with Articles.
		FeedAdapter fa = new FeedAdapter(this, R.layout.premble_entry, Articles);
		this.setListAdapter(fa);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean hideRead = pref.getBoolean(getString(R.string.prefkey_hideread), false);

		// Returns at most 100 rows; hideRead filters out read articles when the preference is set.
		Articles = dh.selectBlogs(hideRead, 100);
		if(Articles != null && Articles.size() > 0){
			fa.notifyDataSetChanged();  
			for (Article p : Articles) {
				fa.add(p);
			}
			hideEmptyListMessage(); 
		}else{
			displayEmptyListMessage();
		}
		fa.notifyDataSetChanged();  
	}


	private void displayEmptyListMessage(){
		TextView all = (TextView)findViewById(R.id.no_items_at_all);
		TextView unread = (TextView)findViewById(R.id.no_unread_items);
		// Tells an empty database apart from one where every item is hidden as read, and shows the
		// matching message.
		if(dh.countAllItems() > 0){
			all.setVisibility(View.GONE);
			unread.setVisibility(View.VISIBLE);
		}else{
			all.setVisibility(View.VISIBLE);
			unread.setVisibility(View.GONE);
		}
	}

	private void hideEmptyListMessage(){
		TextView all = (TextView)findViewById(R.id.no_items_at_all);
		TextView unread = (TextView)findViewById(R.id.no_unread_items);
		all.setVisibility(View.GONE);
		unread.setVisibility(View.GONE);
	}


	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);                        
            // The Screenshot item is visible only in debug mode; this is checked each time the
            // menu is about to show.
            menu.findItem(R.id.Screenshot).setVisible(pref.getBoolean(getString(R.string.prefkey_debugmode), false));
            return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.feedlist_menu, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.Screenshot:
				ScreenDumper.ScreenShot(this, this.getWindow(), this.getWindowManager().getDefaultDisplay());
				return true;
			case R.id.settings:
				showSettings();
				return true;	
			case R.id.sync_now:
				syncnow();
				return true;
			case R.id.refresh_listview:
				refresh_listview();
				return true;	
			case R.id.reset:
				// Clears the database and then rebuilds the list, so the rows and the empty-state
				// message reflect the cleared data.
				dh.deleteAllBlogs();
				refresh_listview();
				return true;
			case R.id.mark_all_as_read:
				dh.markAllAsRead();
				refresh_listview();
				return true;	
			case R.id.about:					
				try {
					AboutDialogBuilder.create(this).show();
				} catch (PackageManager.NameNotFoundException e) {
					Logger.Log(this, "Could not create about menu " + e.getMessage());
				}						
				return true;	
		}	
		// Unhandled items fall through to the default behaviour.
		return super.onOptionsItemSelected(item);
	}

	private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// Updates the row's look to read at once, before the detail screen opens.
			ImageView cImage = (ImageView)view.findViewById(R.id.icon);
			TextView t = (TextView)view.findViewById(R.id.contactname);

			if(cImage != null)
				cImage.setImageResource(R.drawable.is_read_icon);
			if(t != null)
				t.setTypeface(null, Typeface.NORMAL); 

			Intent intent = new Intent(getApplicationContext(), ShowDescription.class);	
			Bundle b = new Bundle();
			// The article id travels in a Bundle stored under Intent.EXTRA_INTENT, not as a
			// top-level extra.
			b.putInt("id", Articles.get(position).getId()); 					
			intent.putExtra(Intent.EXTRA_INTENT, b);									
			startActivity(intent);			
		}
	};

	private void showSettings() {
		Intent settingsActivity = new Intent(getBaseContext(),
				Preferences.class);
		startActivity(settingsActivity);
	}	

	private void syncnow(){
		// Sets the one-second alarm and closes this screen, so the sync runs through the
		// background receiver.
		Alarms.scheduleUpdateNowSync(FeedList.this);
		finish();
	}

	private void refresh_listview(){
		// Rebuilds the adapter from the database rather than updating rows in place.
		populateBlogList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tracker started in onCreate.
		feed_tracker.stop();
	}
}
