/*
 * Runs the game's main menu: it opens play, settings and the level editor, signs the player in to
 * Google and Firebase, sells a one-time premium unlock through Play Billing, and plays looping
 * menu music. Sign-in starts in onStart with signInSilently, falls back to silentLogin and then to
 * the interactive signIn, whose result comes back through onActivityResult into processSignIn and
 * firebaseAuthWithGoogle. Billing connects in onCreate only for players who have not paid;
 * getSKUDetails restores an owned unlock and caches the product details that upgradeDialog needs
 * before it can launch a purchase. The premium-granting paths end in goPremium, and onFocusChange
 * animates whichever menu item holds focus.
 */
package com.alrera.maze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the focus listener for the seven menu views registered in onCreate, so a single
 * onFocusChange drives every menu highlight animation.
 */
public class MainMenuActivity extends AppCompatActivity implements View.OnFocusChangeListener {
	final String TAG = "mazeg";
	/**
	 * Request code for the level-size picker; a RESULT_OK answer makes onActivityResult open the
	 * upgrade purchase.
	 */
	final int SIZE_SELECT_REQUEST_CODE = 3213;
	/**
	 * Request code for the interactive sign-in intent started by signIn and matched in
	 * onActivityResult.
	 */
	int RC_SIGN_IN = 453;
	/**
	 * Starts as the games sign-in type. onActivityResult switches it to the plain type after a
	 * cancelled games sign-in, and every options builder in this class reads it, so the switch
	 * affects all later sign-in and sign-out clients.
	 */
	GoogleSignInOptions loginType = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
	BillingClient billingClient;
	/**
	 * Product id matched against purchase SKUs and sent in the product details query.
	 */
	static final String SKU_PRO = "premium";
	/**
	 * Stays null until a details response arrives; upgradeDialog uses null to decide whether it
	 * must query first.
	 */
	SkuDetails SKUdetails;
	private com.google.firebase.auth.FirebaseAuth mAuth;
	/**
	 * Set by processSignIn and cleared by logout; achievementsClicked checks it for null and
	 * setProfileBadge reads its name and photo.
	 */
	GoogleSignInAccount googleSignInAccount;
	PopupWindow logoutPopup;
	/**
	 * Receives the outcome of launchBillingFlow, because it is the listener given to the billing
	 * client in onCreate. An OK result handles each purchase, while ITEM_ALREADY_OWNED grants
	 * premium directly because the store still holds the unlock.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			Log.d(TAG, "onPurchasesUpdated");
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					handlePurchase(purchase);
				}
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				// The user cancelled the purchase flow; nothing to do.
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				//allow premium stuff, because the user already bought it!
				//its also possible the app forgot/lost the transaction data
				goPremium();
			}
		}
	};
	int RC_REQUEST = 10001;

	// The public key comes from Google Play's Developer Console.
	final String base64EncodedPublicKey =
			"YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * True only for a non-null purchase in the PURCHASED state whose SKU list contains the premium
	 * id, so pending purchases and other products are rejected by both handlePurchase and the
	 * owned-purchase query.
	 */
	private boolean isPremiumPurchase(Purchase purchase) {
		return purchase != null
				&& purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
				&& purchase.getSkus().contains(SKU_PRO);
	}

	/**
	 * Premium is granted only after the store confirms the consume of this purchase token with OK;
	 * any other consume response grants nothing in this callback.
	 */
	void handlePurchase(Purchase purchase) {
		Log.d(TAG, "handlePurchase");
		if (!isPremiumPurchase(purchase)) {
			return;
		}
		ConsumeParams consumeParams=
                ConsumeParams.newBuilder()
				        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				Log.d(TAG, "onConsumeResponse");
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "BillingResponseCode.OK");
					goPremium();
				}
			}
		};
		// The consume is asynchronous, so goPremium runs later from the listener rather than
		// before this method returns.
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Starts two independent asynchronous queries on billingClient, one for purchases already
	 * owned and one for the premium product details; their callbacks can arrive in either order.
	 */
	void getSKUDetails() {
		List<String> skuList = new ArrayList<String>();
		skuList.add(SKU_PRO);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		// Any purchase that passes isPremiumPurchase grants premium. The work is posted with
		// runOnUiThread so the view changes happen on the main thread.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
				// an existing completed purchase of premium unlocks it
				boolean owned = false;
				for (Purchase purchase : list) {
					if (isPremiumPurchase(purchase)) {
						owned = true;
						break;
					}
				}
				if(owned){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goPremium();
						}
					});
				}
			}
		});
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				// A null or empty list leaves SKUdetails null, so the next upgradeDialog call
				// queues and queries again.
				if (skuDetailsList == null || skuDetailsList.isEmpty()) {
					return;
				}
				// Only one SKU was requested, so the first entry is the premium product.
				SKUdetails = skuDetailsList.get(0);
				Log.d(TAG, "got onSkuDetailsResponse " + skuDetailsList.size());
				// Opens the purchase flow at once when upgradeDialog queued a request, or when the
				// activity was started with a true boolean extra "upgrade".
				if (upgradeDialogQued || (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("upgrade", false))) {
					upgradeDialog();
				}
			}
		});
	}

	/**
	 * Stores the account first so later UI calls can read it. An expired account shows the loader,
	 * reauthenticates the Firebase user with the account's id token and then runs silentLogin
	 * whatever the outcome; a valid account saves its token and signs in to Firebase.
	 */
	public void processSignIn(GoogleSignInAccount account) {
		this.googleSignInAccount = account;
		if (account.isExpired()) {
			Log.d(TAG, "token expired");
			findViewById(R.id.login_loader).setVisibility(View.VISIBLE);

			try {
				//force the re-authorization
				Log.d(TAG,"reauthinticate");

				AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

				// Firebase returns null here when no user is signed in; the call below then
				// throws, and the catch falls back to silentLogin.
				com.google.firebase.auth.FirebaseUser user = mAuth.getCurrentUser();
				user.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
						silentLogin();
					}
				});
			} catch (Exception e) {
				Log.d(TAG,"failed re-auth. silent login");
				silentLogin();
			}
		} else {
			Properties.saveToken(account, MainMenuActivity.this);
            firebaseAuthWithGoogle(account.getIdToken());
			Log.d("MGG", "DN" + googleSignInAccount.getDisplayName() + "  " + googleSignInAccount.getId());
		}
	}

	//firebase
	private void firebaseAuthWithGoogle(String idToken) {
		// Exchanges the Google id token for a Firebase credential. The listener is tied to this
		// activity, and on success it saves the user and hides both the login button and the
		// loader; a failure is only logged, so a loader shown earlier stays visible.
		AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
		// Logs the current Firebase user, if any, before it is replaced by the new sign-in.
		if (mAuth.getCurrentUser() != null) {
			String UID = mAuth.getCurrentUser().getUid();
			Log.d(TAG, mAuth.getCurrentUser().getDisplayName() + " UID:" + UID);
		}
		mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				if (task.isSuccessful()) {
					// Sign in success, update UI with the signed-in user's information
					Log.d(TAG, "signInWithCredential:success. Saving...");
					Properties.saveUser(mAuth, MainMenuActivity.this);
                    findViewById(R.id.login_button_holder).setVisibility(View.GONE);
                    findViewById(R.id.login_loader).setVisibility(View.GONE);
				} else {
					Log.w(TAG, "signInWithCredential:failure", task.getException());
				}
			}
		});
		FirebaseDatabase.getInstance();
	}

	/**
	 * Asks for id, email, profile and an id token for the web client id, then tries sign-in
	 * without UI. Success flows into processSignIn and the profile badge; failure opens the
	 * interactive sign-in screen.
	 */
	public void silentLogin() {
		Log.d("MGG", "Haven't been signed-in before. Try the silent sign-in first.");

		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,new GoogleSignInOptions.Builder(loginType)
				.requestId()
				.requestEmail()
				.requestProfile()
				.requestIdToken(getString(R.string.web_client))
				.build());

		signInClient.silentSignIn().addOnCompleteListener(this,
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							processSignIn(task.getResult());
							updateUI();
							Log.d("MGG", googleSignInAccount.getDisplayName() + "  " + googleSignInAccount.getId());
						} else {
							// Player will need to sign-in explicitly using via UI
							signIn();
						}
					}
				});
	}

	public void loginButtonPressed(View view) {
		signIn();
	}

	/**
	 * Does nothing until an account is signed in. Request code 233 is not matched in
	 * onActivityResult, so returning from the achievements screen triggers nothing here.
	 */
	public void achievementsClicked(View view) {
		if (googleSignInAccount != null) {
			Games.getAchievementsClient(this, googleSignInAccount).getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, 233);
						}
					});
		}
	}

	/**
	 * Shows a dropdown under the tapped icon whose logout button signs out of Google and Firebase,
	 * closes the popup, deletes the saved profile info and shows the login button again.
	 */
	public void profileIconClicked(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.account_popup_menu, null, false);

		layout.findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutClicked();
				logoutPopup.dismiss();
				Properties.deleteProfileInfo(MainMenuActivity.this);
				findViewById(R.id.login_button_holder).setVisibility(View.VISIBLE);
			}
		});

		// Kept in a field so the logout button's listener, created before the popup exists, can
		// dismiss it.
		logoutPopup = new PopupWindow(getApplicationContext());
		logoutPopup.setContentView(layout);
		logoutPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		logoutPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		logoutPopup.setFocusable(true);
		logoutPopup.showAsDropDown(view);
	}

	public void logoutClicked() {
		logout();
		hideProfileBadge();
	}

	/**
	 * Clears the stored account so achievementsClicked stops working until the next sign-in.
	 */
	public void logout() {
		googleSignInAccount = null;
		// signed out of both, so that the next start does not sign the player in again silently
		GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(loginType).build()).signOut();
		mAuth.signOut();
	}

	/**
	 * Reuses the last signed-in Google account when it already has all scopes of the full option
	 * set, skipping any network sign-in; otherwise it falls back to silentLogin.
	 */
	private void signInSilently() {
		GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(loginType)
				.requestId()
				.requestEmail()
				.requestProfile()
				.requestIdToken(getString(R.string.web_client))
				.build();

		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

		if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
			processSignIn(account);
			updateUI();
		} else {
			// Haven't been signed-in before. Try the silent sign-in first.
			silentLogin();
		}
	}

	public void updateUI() {
		setProfileBadge();
	}

	/**
	 * Skipped once onDestroy has run, because sign-in callbacks can arrive after the activity is
	 * gone and Glide refuses to load into a destroyed activity.
	 */
	public void setProfileBadge() {
		if (!isDestroyed) {
			findViewById(R.id.welcome_badge).setVisibility(View.VISIBLE);
			((AppCompatTextView) findViewById(R.id.profile_name)).setText(googleSignInAccount.getDisplayName());
			Glide.with(this)
					.load(googleSignInAccount.getPhotoUrl())
					.into(((ImageView) findViewById(R.id.profile_icon)));
		}
	}

	public void hideProfileBadge() {
		findViewById(R.id.welcome_badge).setVisibility(View.GONE);
		findViewById(R.id.login_button_holder).setVisibility(View.VISIBLE);
	}

	/**
	 * Set only in onDestroy and read by setProfileBadge.
	 */
	boolean isDestroyed;

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
		// the player paused on stop is let go with the screen
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	SharedPreferences prefs;
	MediaPlayer mp;

	/**
	 * The "music" preference defaults to true. The player is created once and reused; the
	 * isPlaying check stops repeated onResume calls from restarting the track, and turning music
	 * off only pauses the player so it can resume later.
	 */
	public void menuMusic() {
		if (prefs.getBoolean("music", true)) {
			if (mp == null) mp = MediaPlayer.create(this, R.raw.menu_music);
			mp.setLooping(true);

			if (!mp.isPlaying()) mp.start();
		} else {
			if (mp != null) mp.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuMusic();
	}

	@Override
	protected void onStart() {
		super.onStart();
		signInSilently();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses instead of releasing so menuMusic in onResume can continue with the same player;
		// onDestroy releases it.
		if (mp != null) mp.pause();
	}

	public void signIn() {
		Log.d("MGG", "signIn");

		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
				new GoogleSignInOptions.Builder(loginType)
						.requestId()
						.requestEmail()
						.requestIdToken(getString(R.string.web_client))
						.requestProfile()
						.build());

		Intent intent = signInClient.getSignInIntent();
		startActivityForResult(intent, RC_SIGN_IN);
	}

	/**
	 * Set by upgradeDialog when product details are missing, so the details callback opens the
	 * purchase flow once they arrive.
	 */
	boolean upgradeDialogQued = false;

	/**
	 * Hides the premium button on the UI thread because billing callbacks call this method. When
	 * the menu was opened with the "upgrade" extra it finishes, returning to the screen that asked
	 * for the upgrade.
	 */
	private void goPremium() {
		Log.d(TAG, "goPremium");

		Tools.goPro(this);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.prembtn).setVisibility(View.GONE);
			}
		});

		Log.d(TAG, "User is " + (Monotization.paid ? "PREMIUM" : "NOT PREMIUM"));

		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("upgrade", false)) {
			finish();
		}
	}

	/**
	 * Updates the security provider synchronously on the calling thread. A repairable Play
	 * services problem shows the standard error dialog over callingActivity; unavailable services
	 * are only logged, and the menu carries on either way.
	 */
	private void updateAndroidSecurityProvider(Activity callingActivity) {
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			// Thrown when Google Play Services is not installed, up-to-date, or enabled
			GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0).show();
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("SecurityException", "Google Play Services not available.");
		}
	}

	/**
	 * Order matters here: prefs must exist before onResume calls menuMusic, the paid flag is read
	 * before deciding the premium button and billing setup, and mAuth is assigned before onStart
	 * starts sign-in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
		Monotization.paid = Tools.isPro(this);
		findViewById(R.id.start_game).setOnFocusChangeListener(this);
		findViewById(R.id.level_creator).setOnFocusChangeListener(this);
		findViewById(R.id.settings).setOnFocusChangeListener(this);
		findViewById(R.id.prembtn).setOnFocusChangeListener(this);
		findViewById(R.id.exit).setOnFocusChangeListener(this);
		findViewById(R.id.profile_icon).setOnFocusChangeListener(this);
		findViewById(R.id.ach_icon).setOnFocusChangeListener(this);

		updateAndroidSecurityProvider(this);

		findViewById(R.id.profile_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profileIconClicked(v);
			}
		});
		findViewById(R.id.ach_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				achievementsClicked(v);
			}
		});
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginButtonPressed(v);
			}
		});

		// Initialize Firebase Auth
		mAuth = FirebaseAuth.getInstance();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//		setup billing for in app purchases
		if (Monotization.paid) findViewById(R.id.prembtn).setVisibility(View.GONE);

		// The client is always built, since upgradeDialog and handlePurchase use it, but it is
		// connected only for players who have not paid.
		billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
		if (!Monotization.paid) { //only do if not paid
			Log.d("Ads", "not paid");
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// The billing client is ready. You can query purchases here.
						Log.d("Ads", "Setup successful. Querying inventory.");
						getSKUDetails();
					}
				}

				// A dropped connection is ignored and no reconnect is attempted.
				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}
	}

	public void alert(String msg) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(msg);
		bld.setNeutralButton("OK", null);
		Log.d("mazeg", "Showing alert dialog: " + msg);
		bld.create().show();
	}

	/**
	 * Picks the action by the tapped view's id; each navigation sets its own slide transition
	 * right after starting or finishing.
	 */
	public void click(View v) {
		switch (v.getId()) {
			case R.id.exit:
				finish();

				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case R.id.settings:
				startActivity(new Intent(this, SettingsActivity.class));
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case R.id.level_creator:
				// The choice dialog appears only when a saved editor session or custom levels
				// exist; otherwise the player goes straight to the size picker for a new map.
				if (GetMapFiles.hasLevelData(LevelCreatorActivity.LCLevelData) || Tools.hasCreatedCustomLevels(this)) {

					//set the default to do what they already had
					final boolean hasPrevSession = GetMapFiles.hasLevelData(LevelCreatorActivity.LCLevelData);

					//setup dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					//list of the available actions
					ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item);

					// Each position is the adapter count just before its item is added, so it
					// tracks which items are present. Example: no saved session but custom levels
					// gives new map 0, continue -1, open existing 1; since which is never
					// negative, a -1 entry never matches.
					final int newMapPos = spinnerAdapter.getCount();
					spinnerAdapter.add(getString(R.string.start_new));

					final int continueEditingPos = hasPrevSession ? spinnerAdapter.getCount() : -1;
					if (continueEditingPos != -1) {
						spinnerAdapter.add(getString(R.string.continue_editing));
					}

					final int openExistingPos = Tools.hasCreatedCustomLevels(this) ? spinnerAdapter.getCount() : -1;
					if (openExistingPos != -1) {
						spinnerAdapter.add(getString(R.string.open_existing_map));
					}

					builder.setAdapter(spinnerAdapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "DialogInterface OnClick " + which);
							//do the selected action
							if (which == continueEditingPos) { //continue editing
								Log.d(TAG, "start LevelCreatorActivity");
								startActivity(new Intent(MainMenuActivity.this, LevelCreatorActivity.class));
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else if (which == newMapPos) {//create new map
								//start a new one, after selecting a resolution
								Log.d(TAG, "start LevelSizeSelectActivity");
								// Started for a result so that a RESULT_OK return offers the
								// premium upgrade in onActivityResult.
								startActivityForResult(new Intent(MainMenuActivity.this, LevelSizeSelectActivity.class),
										SIZE_SELECT_REQUEST_CODE);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else if (which == openExistingPos) { //open existing
								Log.d(TAG, "start LevelSizeSelectActivity and promptOpenLevel");
								Intent intent = new Intent(MainMenuActivity.this, LevelCreatorActivity.class);
								// Tells the level editor, through the "promptOpenLevel" extra, to
								// ask which saved level to open.
								intent.putExtra("promptOpenLevel", true);
								startActivity(intent);

								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						}
					});
					AlertDialog mainDialog = builder.create();
					mainDialog.show();
				} else {
					startActivityForResult(new Intent(this, LevelSizeSelectActivity.class), SIZE_SELECT_REQUEST_CODE);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;

			case R.id.start_game:
				startActivity(new Intent(this, LevelSelectActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result from select size menu
		if (requestCode == SIZE_SELECT_REQUEST_CODE && resultCode == RESULT_OK) {
			upgradeDialog();
		} else if (requestCode == RC_SIGN_IN) {
			// Reads the sign-in result from the returned intent; success follows the same path as
			// a silent sign-in.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount signedInAccount = result.getSignInAccount();
				processSignIn(signedInAccount);
				updateUI();
			} else {
				Log.d("Games", "SC:" + result.getStatus().getStatusCode());
				String message = result.getStatus().getStatusMessage();

				//try the other sign in method
				if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED && loginType.equals(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)) {
					loginType = GoogleSignInOptions.DEFAULT_SIGN_IN;
					signInSilently();
				} else {
					// Falls back to the app's own failure text when the status carries no message.
					if (message == null || message.isEmpty()) {
						message = getString(R.string.sign_in_failed);
					}

					new AlertDialog.Builder(this).setMessage(message)
							.setNeutralButton(android.R.string.ok, null).show();
				}

			}
		}
	}

	/**
	 * Launches the purchase when product details are cached; otherwise it marks the request as
	 * queued and queries, letting the details callback call back here.
	 */
	public void upgradeDialog()
	{
		if (SKUdetails == null) {
			upgradeDialogQued = true;
			getSKUDetails();
		} else {
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(SKUdetails)
					.build();
			// Only the immediate launch status is logged; the purchase outcome arrives later in
			// purchasesUpdatedListener.
			BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);
			Log.d("Ads", "upgradeDialog responseCode=" + responseCode.getResponseCode());
		}
	}

	public void go_premium_clicked(View v) {
		// launch the premium upgrade flow
		Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
		upgradeDialog();
	}

	/**
	 * Holds the one running focus animation so the next focus change can stop it and reset its
	 * view.
	 */
	ObjectAnimator menuAnimator;
	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Posted to the decor view so the reset and new animation run on the UI thread after the
		// current focus change has been dispatched.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				// Ends the previous animation and restores rotation and scale to rest, so at most
				// one item is animated and an item that lost focus is left unchanged.
				if (menuAnimator != null) {
					menuAnimator.end();
					((View) menuAnimator.getTarget()).clearAnimation();
					((View) menuAnimator.getTarget()).setAnimation(null);
					((View) menuAnimator.getTarget()).setRotationX(0f);
					((View) menuAnimator.getTarget()).setScaleY(1);
					((View) menuAnimator.getTarget()).setScaleX(1);
					menuAnimator = null;
				}
				if (hasFocus) {
					// The pivot is the view's centre, so the scale grows evenly and the spin turns
					// about the middle.
					v.setPivotX(v.getWidth() / 2f);
					v.setPivotY(v.getHeight() / 2f);

					// The two icons grow to 1.2 times their size; the other items spin one full
					// turn about the X axis, which ends looking as they started.
					if (v.getId() == R.id.ach_icon || v.getId() == R.id.profile_icon) {
						menuAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 1.2f),
								PropertyValuesHolder.ofFloat("scaleY", 1.2f));
					} else {
						menuAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("rotationX", 360f));
					}
					menuAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Reads the target's current property values as the animator's start
							// values once the animation finishes.
							animation.setupStartValues();
						}
					});
					menuAnimator.setDuration(500);
					menuAnimator.setInterpolator(new FastOutSlowInInterpolator());
					menuAnimator.start();
				}
			}
		});
	}
}
