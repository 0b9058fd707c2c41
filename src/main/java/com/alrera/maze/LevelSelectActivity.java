/*
 * Shows a three-page swipeable level browser (premade, custom and network pages from
 * LevelSelectPageAdapter inside a CustomViewPager) and carries out the play, open or delete choice
 * that a level menu sends back through onActivityResult. onCreate builds the pager and a pulsing
 * swipe hint, and for non-pro users starts ad setup that preloads an interstitial. onResume moves
 * the pager to the page whose index equals GameActivity.GameMode, and starts the remembered level
 * if an interstitial has just closed. onStart reloads the network play history and unlocks
 * count-based achievements. Level data and mode reach the game and the editor through static
 * fields of other classes, so those fields are set before each startActivity.
 */
package com.alrera.maze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.alrera.maze.enemy.GameObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Also acts as the focus listener for the back button, which is enlarged while it has focus.
 */
public class LevelSelectActivity extends AppCompatActivity implements View.OnFocusChangeListener{

	Context ctxt;
	boolean isPaused;
	SharedPreferences prefs;
	/**
	 * Request code matched in onActivityResult; results for any other request are ignored.
	 */
	static final int LEVEL_MENU_REQUEST=214;
		
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_select);
		ctxt = this;

		TextView swipeTextView = findViewById(R.id.swipeTextView);
		// Swipe hint pulse: REVERSE makes each cycle grow to 1.2x over 310 ms and shrink back,
		// repeating forever.
		ObjectAnimator scaleAnimated = ObjectAnimator.ofPropertyValuesHolder(
				swipeTextView,
				PropertyValuesHolder.ofFloat("scaleX", 1.2f),
				PropertyValuesHolder.ofFloat("scaleY", 1.2f));
		scaleAnimated.setDuration(310);
		scaleAnimated.setInterpolator(new FastOutSlowInInterpolator());
		scaleAnimated.setRepeatCount(ValueAnimator.INFINITE);
		scaleAnimated.setRepeatMode(ValueAnimator.REVERSE);
		scaleAnimated.start();

		// Makes the hardware volume keys adjust the music stream that menuMusic plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		prefs=getSharedPreferences("pref",0);	
		
		// Global premium flag, later used to block opening some levels in the editor.
		Monotization.paid=prefs.getBoolean("premium", false);
		
		CurrentLevel=prefs.getInt("cur_level", 0);
		
		LL=findViewById(R.id.levelselectLL);

		// The pager is built in code and only becomes visible once added to LL below.
		CVP=new CustomViewPager(this,null);
	    CVP.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    
	    PA=new LevelSelectPageAdapter(this,prefs);

		// Premade page title carries the map count, e.g. 40 bundled maps gives "<premade_levels>
		// (40)".
		PA.setPremadeTitle(getResources().getString(R.string.premade_levels) + " (" + GetMapFiles.maps.length + ")");

		CVP.setAdapter(PA);
		CVP.setPageMargin(30);
		// With only three pages, a limit of 10 keeps every page alive instead of letting ViewPager
		// destroy pages two away from the current one.
		CVP.setOffscreenPageLimit(10);
	    CVP.setPageMarginDrawable(R.drawable.lc_btn);
	    CVP.setFadingEdgeLength(Tools.dpToPx(5, this));
	    CVP.setHorizontalFadingEdgeEnabled(true);
	    LL.addView(CVP);

	    // Ad setup runs only for non-pro users. Initialization starts on a worker thread; its
	    // callback waits 1000 ms, then switches to the UI thread and preloads an interstitial
	    // without showing it.
	    if (!Tools.isPro(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MobileAds.initialize(LevelSelectActivity.this, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
							Log.d("Ads", "OnInitializationCompleteListener");
							LL.postDelayed(new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											newAd(false);
										}
									});
								}
							}, 1000);
						}
					});
				}
			}).start();
		}

	    // Tab labels depend on the current page, so they are refreshed on every page selection.
	    CVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setTabs();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Sets the labels for the first page, since no page-selected event fires before the user
		// swipes.
		setTabs();
		findViewById(R.id.back_btn).setOnFocusChangeListener(this);
	}
	
	/**
	 * Static, so it outlives this activity instance and is visible from other classes.
	 */
	static CustomViewPager CVP;
	LevelSelectPageAdapter PA;
	/**
	 * Cleared when the user backs out of this screen.
	 */
	static Boolean Animate=true;
	/**
	 * Last reached level read from the "cur_level" preference, and refreshed in onStart and
	 * onRestart.
	 */
	static int CurrentLevel;
	LinearLayout LL;
	private InterstitialAd mInterstitialAd;
	public PopupWindow showNoProPopupWindow;
	MediaPlayer mp;
	/**
	 * Premade level index to start once an interstitial closes; read in onResume.
	 */
	int selectedLevel;
	/**
	 * Set just before an interstitial is shown. onResume treats true as returning from the ad and
	 * clears it after starting the level.
	 */
	boolean isShowingAd;
	public void setSelectedLevel(int index){
		selectedLevel=index;
	}

	ObjectAnimator menuAnimator;
	/**
	 * Creates the player lazily and starts it only if it is not already playing, so repeated
	 * onResume calls do not restart the track. With music turned off, an existing player is only
	 * paused, not released.
	 */
	public void menuMusic(){
		if(prefs.getBoolean("music", true)){
			if(mp==null){
				mp = MediaPlayer.create(this, R.raw.menu_music);
			}
			mp.setLooping(true);
			if(!mp.isPlaying()){
			mp.start();
			}
		}else{
			if(mp!=null)
				mp.pause();
		}
	}
	
	protected void onPause(){
		super.onPause();
		isPaused=true;
	}
	
	protected void onStop(){
		super.onStop();
		// Pauses rather than releases, so onResume can resume the same player.
		if(mp!=null)mp.pause();
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// the player paused on stop is let go with the screen
		if(mp!=null){mp.release();mp=null;}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The mode defaults to -1 when absent, which matches none of the branches below, so
		// nothing happens. Within the network and premade modes, delete, open and play are tried
		// in that order and only the first true flag acts.
		if(requestCode==LEVEL_MENU_REQUEST&&resultCode==RESULT_OK){
			final String levelKey = data.getStringExtra("levelkey");
			final String md5 = data.getStringExtra("md5"); // Hash
			final String gid = data.getStringExtra("userid");
			int mode=data.getIntExtra("mode",-1);
			final String title=data.getStringExtra("title");
			boolean delete=data.getBooleanExtra("delete",false);
			boolean open=data.getBooleanExtra("open",false);
			boolean play=data.getBooleanExtra("play",false);
			if(mode==GameActivity.GAME_MODE_NET){
				if(delete){
					// Network delete asks for confirmation first. On "Yes" it shows the refresh
					// spinner, posts the level key, hash, user id and token, and reloads the list
					// through PA.refresh when the request completes.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setInverseBackgroundForced(true)
							.setTitle("Are you sure you want to delete " + title)
							.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									PA.swipeRefreshLayout.setRefreshing(true);
									// post request
									Map<String, String> params = new LinkedHashMap<>();
									params.put("levelkey", levelKey);
									params.put("md5", md5);
									params.put("userid", gid);
									params.put("token", Properties.getToken(LevelSelectActivity.this));

									PostRequestAsyncTask task = new PostRequestAsyncTask(LevelSelectActivity.this, params, "https://api.example/deletelevel2.php");
									task.setOnPostExecuteListener(new OnPostExecuteListener() {
										@Override
										public void onPostExecute(String result) {
											PA.refresh();
										}
									});
									task.execute();
								}})
							.setNegativeButton("No", null).show();
				} else if(open){
					// Opening in the editor is refused with a toast for unpaid users when the
					// loaded level data has this length; otherwise the data goes to the editor.
					if(GameObject.levelData.length==63&&!Monotization.paid)Toast.makeText(LevelSelectActivity.this,R.string.requires_upgrade,Toast.LENGTH_LONG).show();
					else{
						// The editor reads its level from this static field, so it must be
						// assigned before the activity starts. canBeatGame is cleared for every
						// level opened from here.
						LevelCreatorActivity.LCLevelData=GameObject.levelData;
						LevelCreatorPopoutActivity.canBeatGame = false;
						startActivity(new Intent(LevelSelectActivity.this, LevelCreatorActivity.class));
					}
				} else if(play){
					Log.d("mzz","play");
					GameActivity.GameMode=GameActivity.GAME_MODE_NET;
					Intent gameIntent=new Intent(LevelSelectActivity.this, GameActivity.class);
					gameIntent.putExtra("levelname", title); // Level name
					gameIntent.putExtra("key", levelKey);
					gameIntent.putExtra("md5", md5); // Hash
					LevelSelectActivity.this.startActivity(gameIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}else if(mode==GameActivity.GAME_MODE_CUSTOM){
				// In custom mode play is checked on its own, before the delete/open chain.
				// okayToPlay gates it, and a level that fails the check gets a toast instead.
				if(play) {
					if (GameActivity.okayToPlay(GameObject.levelData)) {
						GameActivity.LevelNumber = 1;
						GameActivity.GameMode=GameActivity.GAME_MODE_CUSTOM;
						Intent gameIntent=new Intent(LevelSelectActivity.this, GameActivity.class);
						gameIntent.putExtra("levelname", title); // Level name
						LevelSelectActivity.this.startActivity(gameIntent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						Toast.makeText(LevelSelectActivity.this, "This level is incomplete", Toast.LENGTH_LONG).show();
					}
				}
				if(delete) {
					// Custom levels are files named by levelKey in the app's external files
					// directory. Deleting one removes that file and then tells the custom page's
					// adapter to redraw.
					final File LevelLocation=this.getExternalFilesDir(null);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setInverseBackgroundForced(true)
							.setTitle("Are you sure you want to delete "+title)
							.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new File(LevelLocation.getAbsolutePath() + "/" + levelKey).delete();
									if(PA.customImageAdapter != null) PA.customImageAdapter.notifyDataSetChanged();
								}})
							.show();
				} else if(open){
					if(GameObject.levelData.length==63&&!Monotization.paid)Toast.makeText(LevelSelectActivity.this,R.string.requires_upgrade,Toast.LENGTH_LONG).show();
					else {
						LevelCreatorActivity.LCLevelData = GameObject.levelData;
						LevelCreatorPopoutActivity.LevelName = title;
						LevelCreatorPopoutActivity.canBeatGame = false;
						startActivity(new Intent(LevelSelectActivity.this, LevelCreatorActivity.class));
					}
				}
			}else if(mode==GameActivity.GAME_MODE_PREMADE){
				if(play) {
					// Premade keys are zero-based index strings, and the shown name adds one: key
					// "4" becomes "<level> 5". A key that is not numeric would make parseInt
					// throw.
					GameActivity.LevelNumber = Integer.parseInt(levelKey);
					GameActivity.GameMode=GameActivity.GAME_MODE_PREMADE;
					Intent intent=new Intent(LevelSelectActivity.this, GameActivity.class);
					intent.putExtra("levelname",getResources().getString(R.string.level) + " " + (GameActivity.LevelNumber + 1));
					LevelSelectActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else if(open){
					LevelCreatorPopoutActivity.LevelName =getResources().getString(R.string.level) + " " + (Integer.parseInt(levelKey) + 1);
					LevelCreatorActivity.LCLevelData= GameObject.levelData;
					LevelCreatorPopoutActivity.canBeatGame = false;
					startActivity(new Intent(LevelSelectActivity.this, LevelCreatorActivity.class));
				}
			}
		}
	}
	
	protected void onResume(){
		isPaused=false;
		menuMusic();
		super.onResume();

		// Uses the last game mode as a page index, so the user returns to the page of the level
		// just played.
		CVP.setCurrentItem(GameActivity.GameMode);
		Log.d("MGG","onResume "+GameActivity.GameMode);
		// Back from an interstitial: start the level that was selected
		if(isShowingAd){
			if(showNoProPopupWindow!=null)showNoProPopupWindow.dismiss();
			GameActivity.LevelNumber=selectedLevel;
			GameActivity.GameMode=0;
			Intent intent=new Intent(ctxt, GameActivity.class);
			intent.putExtra("levelname",getResources().getString(R.string.level) + " " + (selectedLevel + 1));
			LevelSelectActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			isShowingAd=false;
			newAd(false);
		}
	}

	public void backButtonPressed(View view) {
		onBackPressed();
	}

	/**
	 * Loads an interstitial into mInterstitialAd. With show=true it is displayed as soon as it
	 * loads, and isShowingAd is set first so onResume starts the level afterwards. A failed load
	 * clears the cached ad, so the next showAd will request a new one.
	 */
	public void newAd(final boolean show){
		final AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this,Properties.AD_ID, adRequest,new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						mInterstitialAd=interstitialAd;
						if(show){
							isShowingAd=true;
							mInterstitialAd.show(LevelSelectActivity.this);
						}
						Log.i("Ads", "onAdLoaded");
					}
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.i("Ads", loadAdError.getMessage());
						mInterstitialAd = null;
					}
				});
	}

	public void searchClicked(View view) {
		Log.d("maz", "searchClicked");
		((androidx.appcompat.widget.SearchView)view).setIconified(false);
	}
    /**
     * Click handler for the buttons in the not-pro popup: watch an ad, go to the main menu with
     * the upgrade extra set, or close this screen.
     */
    public void notProButtonsClicked(View view) {
		switch (view.getId()){
			case R.id.view_ad:
				showAd();
				break;
			case R.id.pro_upgrade:
				Intent intent=new Intent(this,MainMenuActivity.class);
				intent.putExtra("upgrade",true);
				startActivity(intent);
				finish();
				break;
			case R.id.exit:
				finish();
				break;
		}
    }
    /**
     * Shows the preloaded ad at once if there is one; otherwise loads one and shows it when it
     * arrives. Either way the level starts in onResume after the ad closes.
     */
    public void showAd(){
		if(mInterstitialAd!=null){
			isShowingAd=true;
			mInterstitialAd.show(this);
		} else newAd(true);
	}
	/**
	 * Centered popup offering an ad or an upgrade. It is focusable, so it takes key input while it
	 * is open, and its window is kept so onResume can dismiss it.
	 */
	public void showNoProPopup(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll=(LinearLayout) inflater.inflate(R.layout.not_pro_popup, null);
		
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		boolean focusable = true;
		
		showNoProPopupWindow = new PopupWindow(ll, width, height, focusable);
		showNoProPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The stored network play history is handed to the network page's adapter (when that page
		// exists), and its size drives the achievements below.
		ArrayList<String> prev=SerializableTools.loadNetHistory(this);
		final int prevSize=prev.size();
		if(PA.getNetworkRecyclerAdapter()!=null){
			PA.getNetworkRecyclerAdapter().notifyDataSetChanged();
			PA.getNetworkRecyclerAdapter().setNetHistoryInMemory(prev);
		}

		CurrentLevel=prefs.getInt("cur_level", 0);

		// Achievements are only checked for a signed-in account with Play Games installed. Popups
		// are anchored to this screen's layout.
		GoogleSignInAccount acc=GoogleSignIn.getLastSignedInAccount(this);
		if(acc!=null){
			if(Properties.isGooglePlayGamesInstalled(this)){
				Games.getGamesClient(this,acc).setViewForPopups(LL);

				Achievements.checkAchievements(CurrentLevel,this,prefs);
				Achievements.getLevelBasedOnAchievements(acc, this, prefs);

				// The thresholds add up: 27 entries unlocks the 1, 5, 10, 15, 20 and 25
				// achievements, and achievements already unlocked are simply requested again.
				if(prevSize>=1)Achievements.unlockAchievement(getString(R.string.achievement_net_1),this,prefs);
				if(prevSize>=5)Achievements.unlockAchievement(getString(R.string.achievement_net_5),this,prefs);
				if(prevSize>=10)Achievements.unlockAchievement(getString(R.string.achievement_net_10),this,prefs);
				if(prevSize>=15)Achievements.unlockAchievement(getString(R.string.achievement_net_15),this,prefs);
				if(prevSize>=20)Achievements.unlockAchievement(getString(R.string.achievement_net_20),this,prefs);
				if(prevSize>=25)Achievements.unlockAchievement(getString(R.string.achievement_net_25),this,prefs);
				if(prevSize>=30)Achievements.unlockAchievement(getString(R.string.achievement_net_30),this,prefs);
				if(prevSize>=35)Achievements.unlockAchievement(getString(R.string.achievement_net_35),this,prefs);
				if(prevSize>=40)Achievements.unlockAchievement(getString(R.string.achievement_net_40),this,prefs);
				if(prevSize>=45)Achievements.unlockAchievement(getString(R.string.achievement_net_45),this,prefs);
				if(prevSize>=50)Achievements.unlockAchievement(getString(R.string.achievement_net_50),this,prefs);
				if(prevSize>=60)Achievements.unlockAchievement(getString(R.string.achievement_net_60),this,prefs);
				if(prevSize>=70)Achievements.unlockAchievement(getString(R.string.achievement_net_70),this,prefs);
				if(prevSize>=80)Achievements.unlockAchievement(getString(R.string.achievement_net_80),this,prefs);
				if(prevSize>=90)Achievements.unlockAchievement(getString(R.string.achievement_net_90),this,prefs);
				if(prevSize>=100)Achievements.unlockAchievement(getString(R.string.achievement_net_100),this,prefs);
			}
		}

	}
	
	protected void onRestart(){
		super.onRestart();
		CurrentLevel=prefs.getInt("cur_level", 0);
		// Setting the adapter again makes the pager rebuild its pages, so they show progress
		// changed while this screen was stopped.
		CVP.setAdapter(PA);
	}
	
	public void onBackPressed()
	{
		// While a non-empty network search term is set, Back clears the search instead of leaving.
		// Only with no active search does it close the screen with a slide-out transition.
		if(PA.networkRecyclerAdapter!=null&&PA.networkRecyclerAdapter.searchTerm!=null&&!PA.networkRecyclerAdapter.searchTerm.equals("")){
			PA.clearSearchFocus(true);
		}else {
			super.onBackPressed();
			LevelSelectActivity.Animate = false;
			finish(); //go back to previous activity
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	/**
	 * Each side tab names the neighboring page. On the first and last pages the outer tab is
	 * blanked, its icon hidden and its holder made unclickable, so the tab handlers below never
	 * move the pager past page 0 or 2.
	 */
	public void setTabs(){
		switch(CVP.getCurrentItem()){
		case 0:
			((TextView)findViewById(R.id.leftTab)).setText("");
			((TextView)findViewById(R.id.rightTab)).setText(R.string.custom_levels);
			findViewById(R.id.leftIcon).setVisibility(View.INVISIBLE);
			findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.leftHolder).setClickable(false);
			findViewById(R.id.rightHolder).setClickable(true);
			break;
		case 1:
			((TextView)findViewById(R.id.leftTab)).setText(R.string.premade_levels);
			((TextView)findViewById(R.id.rightTab)).setText(R.string.network_levels);
			findViewById(R.id.leftIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.leftHolder).setClickable(true);
			findViewById(R.id.rightHolder).setClickable(true);
			break;
		case 2:
			((TextView)findViewById(R.id.leftTab)).setText(R.string.custom_levels);
			((TextView)findViewById(R.id.rightTab)).setText("");
			findViewById(R.id.leftIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.rightIcon).setVisibility(View.INVISIBLE);
			findViewById(R.id.leftHolder).setClickable(true);
			findViewById(R.id.rightHolder).setClickable(false);
			break;
		}
	}

	public void rightTabClicked(View view){
		CVP.setCurrentItem(CVP.getCurrentItem()+1);
		setTabs();
	}
	public void leftTabClicked(View view){
		CVP.setCurrentItem(CVP.getCurrentItem()-1);
		setTabs();
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {

		// Posted to the decor view so it runs after the focus change settles. Any running
		// enlargement is ended and its view reset to scale 1, so only the newly focused view stays
		// enlarged.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
					if(menuAnimator!=null){
						menuAnimator.end();
						((View)menuAnimator.getTarget()).clearAnimation();
						((View)menuAnimator.getTarget()).setAnimation(null);
						((View)menuAnimator.getTarget()).setScaleY(1.0f);
						((View)menuAnimator.getTarget()).setScaleX(1.0f);
						menuAnimator=null;
					}
				if(hasFocus) {

					// Pivot at the view's center so it grows evenly around its middle over 200 ms.
					v.setPivotX(v.getWidth() / 2f);
					v.setPivotY(v.getHeight() / 2f);

					menuAnimator = ObjectAnimator.ofPropertyValuesHolder(
							v,
							PropertyValuesHolder.ofFloat("scaleX", 1.2f),
							PropertyValuesHolder.ofFloat("scaleY", 1.2f));
					menuAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Reads the view's current scale back in as the start values once the
							// animation ends.
							animation.setupStartValues();
						}
					});
					menuAnimator.setDuration(200);
					menuAnimator.setInterpolator(new FastOutSlowInInterpolator());
					menuAnimator.start();
				}
			}
		});
	}
}
