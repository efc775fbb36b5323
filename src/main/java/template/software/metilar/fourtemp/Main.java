/*
 * Runs the opening screen: three images, a scrolling text and three buttons, with a progress
 * indicator shown until remote content and ad consent are ready. After binding views it asks for
 * WRITE_EXTERNAL_STORAGE if that permission is missing, and it asks Dson for an Inform. The
 * callback loads the three image URLs from the Inform with Picasso, and only when all three loads
 * have finished does getGDBR start the consent check. From there a known status or a non-EEA
 * location builds adRequest and calls setAdMob, which reveals the views and loads ads. An unknown
 * status or a failed lookup loops through the consent form until the user answers; a form that
 * fails to load, or settings without an ad block, reveal the views without ads.
 */
package template.software.metilar.fourtemp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Main extends AppCompatActivity {


    @BindView(R.id.text)
    TextView text;
    /**
     * The order image1, image2, image3 matches urls in the Dson callback and the rotations in
     * onShow: index i gets urls[i].
     */
    @BindViews({R.id.image1, R.id.image2, R.id.image3})
    List<ImageView> imageList;
    @BindView(R.id.aviProgress)
    AVLoadingIndicatorView aviProgress;
    /**
     * onShow uses this only to make the three buttons visible; clicks reach onViewClicked
     * separately.
     */
    @BindViews({R.id.buttonInstructions, R.id.buttonPolicy, R.id.buttonNext})
    List<Button> buttonList;
    @BindView(R.id.layoutAdView)
    LinearLayout layoutAdView;
    /**
     * Set in the Dson callback and read by image loading, the policy button and all consent and ad
     * code.
     */
    private Dson.Inform mInform;
    /**
     * Null until setAdMob finds an interstitial unit id, and showInterstitial skips it while null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Rebuilt before each setAdMob call, with the npa extra only for non-personalized consent.
     */
    private AdRequest adRequest;
    private ConsentForm form;
    /**
     * Created once, because setAdMob adds a banner only while this is null.
     */
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and binding needs the
        // inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        ButterKnife.bind(this);
        // Loading does not wait for the user's answer, and no result handler for request code 1
        // appears in this class, so the answer does not change what follows.
        if (ContextCompat.checkSelfPermission(Main.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Main.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        new Dson(this).getDson(new Dson.Callback() {
            @Override
            public void onComplete(Dson.Inform inform, Context context) {
                mInform = inform;
                // One callback is shared by all three loads; count counts finished loads across
                // them, and the third is what starts getGDBR.
                com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
                    int count = 0;

                    @Override
                    public void onSuccess() {
                        count++;
                        if (count == 3) {
                            getGDBR(Main.this);
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed image counts as finished too, so it holds the screen back no
                        // longer than a loaded one.
                        onSuccess();
                    }
                };
                // The Inform's three image getters are read once here, in the order that matches
                // imageList.
                String[] urls = {mInform.getApp().getImg1(), mInform.getApp().getImg2(), mInform.getApp().getImg3()};
                for (int i = 0; i < 3; i++) {
                    // Picasso delivers callbacks on the main thread, so the shared count is only
                    // touched from one thread.
                    Picasso.with(Main.this).load(urls[i]).into(imageList.get(i), callback);
                }
            }
        });
    }

    /**
     * Instructions and Next both open Instructions and then show the interstitial. Policy opens
     * the policy URL from mInform through a chooser titled with the buttonPolicy string, and shows
     * no ad.
     */
    @OnClick({R.id.buttonInstructions, R.id.buttonPolicy, R.id.buttonNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonInstructions:
                startActivity(new Intent(Main.this, Instructions.class));
                showInterstitial();
                break;
            case R.id.buttonPolicy:
                Uri uri = Uri.parse(mInform.getHttp().getPolicyurl());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(Intent.createChooser(mIntent, getResources().getString(R.string.buttonPolicy)));
                break;
            case R.id.buttonNext:
                startActivity(new Intent(Main.this, Instructions.class));
                showInterstitial();
                break;
        }
    }

    /**
     * Called from setAdMob, so the text, images and buttons appear only once consent has produced
     * an adRequest, unless there are no ads to consent to or the consent form fails.
     */
    private void onShow() {
        text.setVisibility(View.VISIBLE);
        // Lets the text scroll inside its own bounds.
        text.setMovementMethod(new ScrollingMovementMethod());
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setVisibility(View.VISIBLE);
        }
        // Alternates the tilt at -20, 20 and -20 degrees; the fixed indexes rely on imageList
        // holding the three bound images.
        imageList.get(0).setRotation(-20);
        imageList.get(1).setRotation(20);
        imageList.get(2).setRotation(-20);
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    /**
     * Needs adRequest and mInform's ad block set. The adView == null check stops a repeated call
     * from adding a second banner, while the interstitial is replaced on each call.
     */
    private void setAdMob(Context context) {
        onShow();
        if (mInform.getAd().getBanner() != null && adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mInform.getAd().getBanner());
            adView.loadAd(adRequest);
            layoutAdView.addView(adView);
        }
        // A null interstitial unit id leaves mInterstitialAd null, so showInterstitial does
        // nothing.
        if (mInform.getAd().getInterstetial() != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the current interstitial and immediately loads the next one with the same request for
     * the next click.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Refreshes the consent status for the publisher id from mInform, then routes it: known
     * consent, or a location outside the EEA, leads to setAdMob; anything else leads to setGDBR.
     * Without an ad block there is nothing to consent to, and the views are shown without ads.
     */
    private void getGDBR(final Context context) {
        if (mInform.getAd() == null) {
            onShow();
            return;
        }
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getPubid()};
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                ConsentInformation.getInstance(context).setConsentStatus(status);
                // True in the EEA or when the location is unknown; only then does the status
                // choose the request type.
                boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                if (inEea) {
                    if (status == ConsentStatus.NON_PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            Bundle extras = new Bundle();
                            // The npa extra set to 1 asks AdMob for non-personalized ads; every
                            // later load reuses this request.
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            setAdMob(context);
                        }
                    } else if (status == ConsentStatus.PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            adRequest = new AdRequest.Builder().build();
                            setAdMob(context);
                        }
                    } else {
                        // Any other status, such as UNKNOWN, sends the user to the consent form.
                        setGDBR(context);
                    }
                } else {
                    // Outside the EEA a plain request is used whatever the status.
                    if (mInform.getAd() != null) {
                        adRequest = new AdRequest.Builder().build();
                        setAdMob(context);
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed lookup also falls back to the form.
                setGDBR(context);
            }
        });
    }

    /**
     * Builds a form offering personalized and non-personalized ads and shows it once loaded.
     * Closing it runs getGDBR again, so the newly chosen status reaches setAdMob.
     */
    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            // A malformed policy URL is only printed, and privacyUrl then reaches the builder as
            // null.
            privacyUrl = new URL(mInform.getHttp().getPolicyurl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        getGDBR(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // On error the message is shown as a toast, and the views are shown
                        // without ads.
                        Toast.makeText(Main.this, errorDescription, Toast.LENGTH_LONG).show();
                        onShow();

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }
}
