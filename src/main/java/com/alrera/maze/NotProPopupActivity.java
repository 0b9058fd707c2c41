/*
 * Popup shown when a feature needs the pro version: it displays the message whose string resource
 * id arrives in the "message" extra and offers upgrade and exit buttons, with the ad button
 * hidden. onCreate starts the MyBilling connection at once, so it may be ready by the time the
 * upgrade button is pressed. A successful acknowledgement unlocks pro, returns RESULT_OK and
 * closes the popup; exit closes it without setting a result. After an ad has been shown, the next
 * onResume also returns RESULT_OK.
 */
package com.alrera.maze;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class NotProPopupActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;

    private static final int MESSAGE_TYPE_ITEM = 22;

    MyBilling myBilling = new MyBilling();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myBilling.init(this);



        Bundle b = getIntent().getExtras();
        int message = b.getInt("message"); // 0 is default if it's not found.
        setContentView(R.layout.not_pro_layout);
        //set the message
        ((TextView)findViewById(R.id.message)).setText(message);
        ((LinearLayout) findViewById(R.id.buttons)).setWeightSum((float)0.66);
        //hide the view ad button
        findViewById(R.id.view_ad).setVisibility(View.GONE);
    }

    public void launchPurchase(){

        // This listener runs only once a purchase is acknowledged through
        // MyBilling.handlePurchase; a cancelled or failed purchase never reaches it, so the popup
        // stays open.
        myBilling.launchPurchaseFlow(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Tools.goPro(NotProPopupActivity.this);
                    Toast.makeText(NotProPopupActivity.this,"Congrats! You now have the pro version!",Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    public void notProButtonsClicked(View v){
        switch (v.getId()){
            case R.id.pro_upgrade:
                //launch the purchase flow
                launchPurchase();
                break;
            case R.id.view_ad:
                showAd();
                break;

            case R.id.exit:
                finish();
                break;
        }
    }

    public void showAd(){
        // mInterstitialAd is set only by newAd's load callback, so until an ad has loaded a tap
        // does nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(NotProPopupActivity.this);
            isShowingAd = true;
        }
    }

    boolean isShowingAd = false;
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the popup first opens; the flag keeps that first call from
        // closing it, so only a return from a shown ad counts as done.
        if(isShowingAd){
            setResult(RESULT_OK);
            finish();
        }

    }

    public void newAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous; a failure clears the ad, so showAd then ignores the tap.
        InterstitialAd.load(this,Properties.AD_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("Ads", "onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("Ads", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }
}
