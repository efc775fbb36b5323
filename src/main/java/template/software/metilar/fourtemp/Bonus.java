/*
 * Shows a bonus screen whose image and ad setup come from remote settings, and unlocks a
 * downloadable zip once the user earns it. onCreate loads the settings, and either outcome of the
 * image load starts the consent check in getGDBR. That check builds the shared adRequest and calls
 * setAdMob, which reveals the UI and loads the ads. Get plays the rewarded video, or sets
 * showReward so the ad listener acts once a load result arrives. A reward starts downloadFile,
 * which fetches the zip to a temp file, extracts it and offers rate and share dialogs. adRequest
 * must exist before setAdMob runs.
 */
package template.software.metilar.fourtemp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Registers itself as the rewarded-video listener, so the reward callbacks at the bottom of the
 * class drive the download flow.
 */
public class Bonus extends AppCompatActivity implements RewardedVideoAdListener {

    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.layoutAdView)
    LinearLayout layoutAdView;
    @BindView(R.id.aviProgress)
    AVLoadingIndicatorView aviProgress;
    @BindViews({R.id.buttonPrev, R.id.buttonGet, R.id.buttonRate})
    List<Button> buttonList;

    /**
     * Set in the settings callback before the image load starts; the consent, ad and download
     * steps all read it afterwards.
     */
    private Dson.Inform mInform;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Built by the consent step, either plain or with the non-personalized extra. Every banner,
     * interstitial and rewarded load reuses it, so setAdMob must only run after one of the
     * branches in getGDBR has assigned it.
     */
    private AdRequest adRequest;
    /**
     * True while the user has tapped Get before a rewarded video was ready.
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad then acts on the tap and clears it.
     */
    private Boolean showReward = false;

    /**
     * Created at most once, because the null check in setAdMob stops a later consent pass from
     * adding a second banner to layoutAdView.
     */
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bonus);
        // Binding must follow setContentView, since the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // getDson can call back twice, first from the cached settings file and again when the
        // fresh download arrives. The image load and consent check below can therefore run twice.
        new Dson(this).getDson(new Dson.Callback() {
            @Override
            public void onComplete(Dson.Inform inform, final Context context) {
                mInform = inform;
                // The success and error callbacks both continue to the consent check, so a bonus
                // image that fails to load does not block the ads or the reveal of the UI.
                Picasso.with(Bonus.this)
                        .load(mInform.getApp().getImgbonus())
                        .into(image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                getGDBR(Bonus.this);
                            }

                            @Override
                            public void onError() {
                                getGDBR(Bonus.this);
                            }
                        });
            }
        });
    }

    /**
     * Single handler for the three bound buttons, dispatched by view id.
     */
    @OnClick({R.id.buttonPrev, R.id.buttonGet, R.id.buttonRate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonPrev:
                onBackPressed();
                break;
            case R.id.buttonGet:
                // If a rewarded video is ready it plays now. Otherwise showReward records the tap
                // for onRewardedVideoAdLoaded, or for the interstitial fallback in
                // onRewardedVideoAdFailedToLoad.
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    showReward = true;
                }

                break;
            case R.id.buttonRate:
                // Rate dialog: Yes opens this package's Play Store page through a chooser, and
                // both buttons close the dialog.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rate);
                Button buttonRateYes = dialog.findViewById(R.id.buttonRateYes);
                Button buttonRateNot = dialog.findViewById(R.id.buttonRateNot);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.buttonRateYes:
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(Intent.createChooser(intent, "Google Play"));
                                dialog.dismiss();
                                break;
                            case R.id.buttonRateNot:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                buttonRateYes.setOnClickListener(listener);
                buttonRateNot.setOnClickListener(listener);
                dialog.show();
                break;
        }
    }

    /**
     * Reveals the content and hides the loading indicator. Besides setAdMob, the no-ad-config path
     * and a consent-form error also call it, so those paths still leave the spinner.
     */
    private void onShow() {
        image.setVisibility(ImageView.VISIBLE);
        text.setVisibility(TextView.VISIBLE);
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(Button.VISIBLE);
        }
        aviProgress.setVisibility(AVLoadingIndicatorView.GONE);
    }

    /**
     * Requires mInform.getAd() to be non-null and adRequest to be set. Each ad type loads only
     * when its unit id is present in the settings. On a repeat call the interstitial and rewarded
     * ads are recreated, while the banner is not.
     */
    private void setAdMob(Context context) {
        onShow();
        if (mInform.getAd().getBanner() != null) {
            if (adView == null) {
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(mInform.getAd().getBanner());
                adView.loadAd(adRequest);
                layoutAdView.addView(adView);
            }
        }
        if (mInform.getAd().getInterstetial() != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
        if (mInform.getAd().getReward() != null) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            mRewardedVideoAd.loadAd(mInform.getAd().getReward(), adRequest);
        }
    }

    /**
     * Requests a fresh interstitial right after showing, so a later back press has another one to
     * show.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Kept in a field because the form listener's onConsentFormLoaded needs the built form to show
     * it.
     */
    private ConsentForm form;

    /**
     * Consent check for the single publisher id from settings. Without an ad section the screen is
     * shown with no ads. Inside the EEA or an unknown location, a stored NON_PERSONALIZED or
     * PERSONALIZED status picks the ad request, and any other status shows the form. Outside the
     * EEA a plain request is used, and a failed lookup also shows the form.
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
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Saves the looked-up status so the SDK reports it on the next check.
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            Bundle extras = new Bundle();
                            // The "npa" extra passed to the AdMob adapter asks for
                            // non-personalized ads, matching the status of this branch.
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            setAdMob(context);
                        }
                    } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            adRequest = new AdRequest.Builder().build();
                            setAdMob(context);
                        }
                    } else {
                        // Status is still undecided, so the form is shown. Closing it re-runs
                        // getGDBR, which then takes one of the branches above.
                        setGDBR(context);
                    }
                } else {
                    if (mInform.getAd() != null) {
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

    /**
     * Builds a consent form offering both personalized and non-personalized ads. Loading is
     * asynchronous: the form is shown in onConsentFormLoaded, and closing it re-runs getGDBR so
     * the new status chooses the ad request. A form error shows a toast and reveals the UI without
     * ads.
     */
    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            // Policy URL is the server prefix plus the settings path. If it is malformed,
            // privacyUrl stays null when the builder receives it.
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
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        getGDBR(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Toast.makeText(Bonus.this, errorDescription, Toast.LENGTH_LONG).show();
                        onShow();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    /**
     * Downloads url to a temp file on a background thread while a 0–100 progress dialog is shown.
     * It then unzips into the settings' unzip directory, shows the bonus dialog and deletes the
     * temp file. The anonymous task holds the activity, which is what the lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadFile(String url) {

        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.styleProgressDialog);

        new AsyncTask<String, Integer, File>() {

            // Written on the background thread and read in onPostExecute on the UI thread to
            // choose the error branch.
            private Exception m_error = null;

            @Override
            protected void onPreExecute() {
                // The dialog cannot be cancelled by the user; it is dismissed only on an error or
                // after extraction.
                progressDialog.setCancelable(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }

            @Override
            protected File doInBackground(String... params) {
                String urlParameter = params[0];
                File downloadedFile = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(urlParameter);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    downloadedFile = File.createTempFile("temp", "download");
                    FileOutputStream fos = new FileOutputStream(downloadedFile);
                    InputStream is = connection.getInputStream();

                    // Passed with every progress update as the denominator of the percentage.
                    int totalSize = connection.getContentLength();

                    byte[] buffer = new byte[1024];
                    int totalReadBytes = 0;
                    int readBytes = 0;
                    // The loop ends when read returns -1 at end of stream, or if it returns 0.
                    // Each chunk publishes the running total together with the total size.
                    while ((readBytes = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, readBytes);
                        totalReadBytes += readBytes;
                        publishProgress(totalReadBytes, totalSize);
                    }

                    fos.close();
                    is.close();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    m_error = e;
                    downloadedFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    m_error = e;
                    downloadedFile = null;
                }
                return downloadedFile;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                float value = values[0].floatValue();
                float file_size = values[1].floatValue();
                // Example: 512 bytes read out of 2048 gives 512 / 2048 = 0.25, times 100, so the
                // progress is 25.
                int i = (int) ((value / file_size) * 100);
                progressDialog.setProgress(i);
            }

            @Override
            protected void onPostExecute(File finalFile) {
                // Error path: the progress dialog closes and the exception text is shown as a
                // toast.
                if (m_error != null) {
                    m_error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Bonus.this, m_error.toString(), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Extraction runs only when settings are loaded. The unzip directory is
                        // used as stored, with no server prefix.
                        if (mInform != null) {
                            unzip(finalFile, new File(mInform.getHttp().getUnzipurl()));
                        }
                    } catch (IOException e) {
                        progressDialog.dismiss();
                        Toast.makeText(Bonus.this, e.toString(), Toast.LENGTH_LONG).show();
                    }

                    // Runs after both a successful and a failed extraction, so the temp file is
                    // always removed on this branch.
                    finalFile.delete();
                }
            }

            // Streams each entry from the zip, creates the needed directories, and copies file
            // bodies through an 8 KB buffer. Once every entry is written, it dismisses the
            // progress dialog and shows the bonus dialog. The zip stream is closed in the finally
            // block even when an entry fails.
            void unzip(File zipfile, File directory) throws IOException {
                ZipInputStream zfile = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
                try {
                    byte[] buffer = new byte[8192];
                    while (true) {
                        ZipEntry ze = zfile.getNextEntry();
                        if (ze == null) break;
                        // Example: an entry named "../x" under directory /d resolves to /x. Its
                        // canonical path does not start with "/d/", so the check below skips it.
                        File file = new File(directory, ze.getName());
                        // skip entries that would end up outside the target directory
                        if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator))
                            continue;
                        // A directory entry is created itself, while a file entry needs only its
                        // parent to exist.
                        File dir = ze.isDirectory() ? file : file.getParentFile();
                        // A directory that cannot be created throws here. The exception reaches
                        // onPostExecute's catch, which closes the progress dialog and shows a
                        // toast.
                        if (!dir.isDirectory() && !dir.mkdirs())
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        if (ze.isDirectory())
                            continue;
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            while (true) {
                                int readBytes = zfile.read(buffer);
                                if (readBytes == -1) break;
                                fout.write(buffer, 0, readBytes);
                            }
                        } finally {
                            fout.close();
                        }
                    }
                    // Reached only after every entry has been extracted.
                    progressDialog.dismiss();
                    final Dialog dialogBonus = new Dialog(Bonus.this);
                    dialogBonus.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogBonus.setContentView(R.layout.dialog_bonus);
                    Button buttonRate = dialogBonus.findViewById(R.id.buttonRate);
                    Button buttonShare = dialogBonus.findViewById(R.id.buttonShare);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                // Rate from the bonus dialog opens the same rate dialog as the
                                // main screen and closes the bonus dialog.
                                case R.id.buttonRate:
                                    final Dialog dialog = new Dialog(Bonus.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_rate);
                                    Button buttonRateYes = dialog.findViewById(R.id.buttonRateYes);
                                    Button buttonRateNot = dialog.findViewById(R.id.buttonRateNot);

                                    View.OnClickListener listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.buttonRateYes:
                                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(Intent.createChooser(intent, "Google Play"));
                                                    dialog.dismiss();
                                                    break;
                                                case R.id.buttonRateNot:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };

                                    buttonRateYes.setOnClickListener(listener);
                                    buttonRateNot.setOnClickListener(listener);
                                    dialog.show();

                                    dialogBonus.dismiss();
                                    break;
                                // Share sends the app name and its Play Store link as plain text
                                // through a chooser. The bonus dialog stays open.
                                case R.id.buttonShare:
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                                            getResources().getString(R.string.app_name) + ": "
                                                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.buttonShare)));
                                    break;
                            }
                        }
                    };

                    buttonRate.setOnClickListener(listener);
                    buttonShare.setOnClickListener(listener);

                    dialogBonus.show();

                } finally {
                    zfile.close();
                }
            }

        }.execute(url);
    }

    /**
     * Earning the reward starts the bonus zip download from the server-prefixed path.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        downloadFile(mInform.getHttp().getBonuxzipurl());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * Preloads the next video so Get can play again after this one closes.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        mRewardedVideoAd.loadAd(mInform.getAd().getReward(), adRequest);
    }

    /**
     * Retries the load at once. If the user is already waiting, an existing interstitial is shown
     * and the download starts without a reward. Without an interstitial, showReward stays set so a
     * later successful load can still play the video.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        mRewardedVideoAd.loadAd(mInform.getAd().getReward(), adRequest);
        if (showReward) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show();
                downloadFile(mInform.getHttp().getBonuxzipurl());
                mInterstitialAd.loadAd(adRequest);
                showReward = false;
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Plays the video the user already asked for, then clears the pending tap.
        if (showReward) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
                showReward = false;
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Leaves the screen first, then shows an interstitial if one was set up.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitial();
    }

}
