/*
 * Shows a full-screen page whose image, text and two buttons are revealed only after ad settings
 * and consent are handled. onCreate asks Dson for an Inform and stores it in mInform. It then
 * calls getGDBR, which requests consent status and, depending on region and status, either builds
 * adRequest and calls setAdMob or opens a consent form through setGDBR. Closing that form runs
 * getGDBR again. The content appears through onShow, called directly, from setAdMob, or after a
 * form error.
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

public class WhereFiles extends AppCompatActivity{

    /**
     * Created anew on each setAdMob call that finds an interstitial unit id; it stays null
     * otherwise, and showInterstitial relies on that.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    /**
     * Built in getGDBR before any setAdMob call. It carries the "npa" extra only for
     * non-personalized consent and is reused for every banner and interstitial load.
     */
    private AdRequest adRequest;
    private ConsentForm form;
    @BindView(R.id.aviProgress) AVLoadingIndicatorView aviProgress;
    @BindView(R.id.layoutAdView) LinearLayout layoutAdView;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.text) TextView text;
    /**
     * onShow makes both of these visible together.
     */
    @BindViews({R.id.buttonInstructions, R.id.buttonPrev})
     List<Button> buttonList;
    private Dson.Inform mInform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title removal and the fullscreen flag are applied before setContentView, because
        // requestWindowFeature must run before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.where_files);
        ButterKnife.bind(this);
        // mInform is assigned only inside this callback, so the consent flow, which reads mInform,
        // starts only after it arrives.
        new Dson(this).getDson(new Dson.Callback() {
            @Override
            public void onComplete(Dson.Inform inform, Context context) {
                mInform = inform;
                getGDBR(WhereFiles.this);
            }
        });

    }

    @OnClick({R.id.buttonInstructions, R.id.buttonPrev})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonPrev:
                onBackPressed();
                break;
            case R.id.buttonInstructions:
                startActivity(new Intent(this, Instructions.class));
                // The interstitial is shown after starting Instructions; nothing happens when none
                // was created.
                showInterstitial();
                break;
        }
    }
    /**
     * Reveals the content and hides the progress indicator. Repeated calls only reapply the same
     * visibilities.
     */
    private void onShow(){
        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }
    private void setAdMob(Context context){
        onShow();
        // The adView == null check stops a second consent pass from adding another banner to
        // layoutAdView.
        if (mInform.getAd().getBanner()!=null && adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mInform.getAd().getBanner());

            adView.loadAd(adRequest);
            layoutAdView.addView(adView);
        }
        // Unlike the banner, each call replaces any earlier interstitial with a new one.
        if (mInform.getAd().getInterstetial()!=null ) {

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial(){
        if (mInterstitialAd!=null){
            mInterstitialAd.show();
            // The next ad starts loading right after showing, so a later click or back press can
            // show a fresh one.
            mInterstitialAd.loadAd(adRequest);
        }
    }
    private void getGDBR(Context context){
        // Without ad settings no consent request is made and the content is shown at once.
        if (mInform.getAd() == null){
            onShow();
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getPubid()};
        // Marks the user as not under the age of consent before the status request.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                // When the request is outside the EEA, ads are set up at once with a plain
                // request. Inside the EEA or when location is unknown, only a NON_PERSONALIZED or
                // PERSONALIZED status skips the form; any other status opens it.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED){
                        if (mInform.getAd()!=null){
                            // "npa" requests non-personalized ads
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            setAdMob(context);
                        }

                    } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                        if (mInform.getAd()!=null){
                            adRequest = new AdRequest.Builder().build();
                            setAdMob(context);
                        }
                    } else
                        setGDBR(context);
                }else {
                    if (mInform.getAd()!=null) {
                        adRequest = new AdRequest.Builder().build();
                        setAdMob(context);
                    }
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the status lookup fails, the user is asked directly through the form.
                setGDBR(context);
            }
        });

    }

    private void setGDBR(Context context){
        URL privacyUrl = null;
        try {
            // The privacy policy URL for the form comes from mInform's http settings.
            privacyUrl = new URL(mInform.getHttp().getPolicyurl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                                  @Override
                                  public void onConsentFormLoaded() {
                                      // The form appears when its asynchronous load completes, not
                                      // when setGDBR returns.
                                      form.show();
                                  }

                                  @Override
                                  public void onConsentFormOpened() {
                                  }

                                  @Override
                                  public void onConsentFormClosed(
                                          ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                      // Asks for the consent status again, so the user's choice is
                                      // applied through the branches in getGDBR.
                                      getGDBR(context);
                                  }

                                  @Override
                                  public void onConsentFormError(String errorDescription) {
                                      Toast.makeText(WhereFiles.this, errorDescription, Toast.LENGTH_LONG).show();
                                      // After a form error the content is still revealed, with no
                                      // ads loaded.
                                      onShow();
                                  }
                              }
                )
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Loading is asynchronous; the form is displayed in onConsentFormLoaded.
        form.load();
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the interstitial is shown while this activity is finishing.
        super.onBackPressed();
        showInterstitial();
    }
}
