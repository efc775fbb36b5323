/*
 * Shows an instructions screen that stays behind a progress indicator until ad consent is settled
 * and ads are set up. onCreate binds the views and asks Dson for an Inform. Its callback stores
 * the Inform in mInform and starts getGDBR, which asks the consent SDK for the user's status. A
 * known status, or a location outside the EEA, builds adRequest and calls setAdMob; setAdMob
 * reveals the content through onShow and loads the banner and interstitial with that request. An
 * unknown status or a failed lookup goes to setGDBR, whose form loops back into getGDBR once it is
 * closed. A form that fails to load, or settings without an ad block, show the content without ads.
 */
package template.software.metilar.fourtemp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Instructions extends AppCompatActivity {


    /**
     * onShow hides this and makes the text, image and both buttons visible, so it is what the user
     * sees until a consent outcome reaches setAdMob or the content is shown without ads.
     */
    @BindView(R.id.aviProgress)
    AVLoadingIndicatorView aviProgress;
    /**
     * Holds buttonPrev and buttonNext in that order; onShow uses it only to make both visible,
     * while clicks go through onViewClicked.
     */
    @BindViews({R.id.buttonPrev, R.id.buttonNext})
    List<Button> buttonList;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.image)
    ImageView image;
    /**
     * Receives the banner AdView, which is added at most once because setAdMob checks adView ==
     * null first.
     */
    @BindView(R.id.layoutAdView)
    LinearLayout layoutAdView;
    /**
     * Set only in the Dson callback; every consent and ad method reads it, so none of them may run
     * before that callback.
     */
    private Dson.Inform mInform;
    /**
     * Null until setAdMob finds an interstitial unit id; showInterstitial does nothing while it is
     * null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Rebuilt in onConsentInfoUpdated before each setAdMob call, with the npa extra only for
     * non-personalized consent; every banner and interstitial load reuses it.
     */
    private AdRequest adRequest;
    /**
     * Kept in a field so the listener's onConsentFormLoaded can call show on the same form once
     * load finishes.
     */
    private ConsentForm form;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and ButterKnife.bind needs
        // the inflated layout, so these steps keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.instructions);
        ButterKnife.bind(this);
        // Everything else waits for this callback, because mInform is set only here and consent is
        // started only once it exists.
        new Dson(this).getDson(new Dson.Callback() {
            @Override
            public void onComplete(Dson.Inform inform, Context context) {
                mInform = inform;
                getGDBR(Instructions.this);
            }
        });
    }

    /**
     * Prev acts like the back key, which also shows the interstitial through onBackPressed; Next
     * starts Install and then shows the interstitial.
     */
    @OnClick({R.id.buttonPrev, R.id.buttonNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonPrev:
                onBackPressed();
                break;
            case R.id.buttonNext:
                startActivity(new Intent(Instructions.this, Install.class));
                showInterstitial();
                break;
        }
    }

    /**
     * Reached from setAdMob, so the screen stays on the progress indicator until consent has
     * produced an adRequest, unless there are no ads to consent to or the consent form fails.
     */
    private void onShow() {
        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    /**
     * Needs adRequest and mInform's ad block set, which both callers ensure. The adView == null
     * check keeps a repeated call from adding a second banner; the interstitial, by contrast, is
     * replaced on every call.
     */
    private void setAdMob(Context context) {
        onShow();
        // A null banner unit id skips the banner and leaves layoutAdView empty.
        if (mInform.getAd().getBanner() != null && adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mInform.getAd().getBanner());
            adView.loadAd(adRequest);
            layoutAdView.addView(adView);
        }
        // A null unit id leaves mInterstitialAd null, which turns showInterstitial into a no-op.
        if (mInform.getAd().getInterstetial() != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the current interstitial and at once loads the next one with the same adRequest, so a
     * later click or back press has another ad to show.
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
     * Without an ad block there is nothing to consent to, and the screen is shown without ads.
     */
    private void getGDBR(final Context context) {
        if (mInform.getAd() == null) {
            onShow();
            return;
        }
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getPubid()};
        // Marks requests as not under the age of consent before the update is requested.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                ConsentInformation.getInstance(context).setConsentStatus(status);
                // True when the user is in the EEA or the location cannot be determined; only then
                // does the status decide the path.
                boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                if (inEea) {
                    if (status == ConsentStatus.NON_PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            Bundle extras = new Bundle();
                            // The npa extra set to 1 asks AdMob for non-personalized ads.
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
                        // Any other status, such as UNKNOWN, asks the user through the consent
                        // form.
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
                // A failed lookup also falls back to the form, so ads wait on the user's answer.
                setGDBR(context);
            }
        });
    }

    /**
     * Builds a form offering personalized and non-personalized ads and shows it once loaded.
     * Closing it runs getGDBR again, so the chosen status then takes the normal path into
     * setAdMob.
     */
    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            // If the policy URL is malformed, the exception is only printed and privacyUrl stays
            // null when it is passed to the builder.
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
                        // After an error the message is shown as a toast, and the screen is shown
                        // without ads.
                        Toast.makeText(Instructions.this, errorDescription, Toast.LENGTH_LONG).show();
                        onShow();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    /**
     * Runs the default back handling first, then shows the interstitial if one exists.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitial();
    }
}
