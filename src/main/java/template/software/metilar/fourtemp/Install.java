/*
 * Shows an install screen whose text, images, links and ad settings come from a Dson.Inform that
 * arrives through a callback in onCreate. Once all three preview images have finished loading,
 * successfully or not, getGDBR asks the consent SDK for the user's status. It may show a consent
 * form through setGDBR and loop back, and finally builds adRequest and calls setAdMob, which
 * reveals the hidden views through onShow and loads the ads. The install button downloads a zip to
 * a temp file in an AsyncTask, extracts it under the Inform's unzip path and then offers bonus,
 * rate and share actions. mInform, adRequest and mInterstitialAd are shared across all these
 * steps.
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
import com.squareup.picasso.Callback;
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

public class Install extends AppCompatActivity {

    /**
     * Set once the Dson callback fires; stays null until then, and every later step reads ad ids,
     * URLs and image addresses from it.
     */
    private Dson.Inform mInform;

    @BindView(R.id.text)
    TextView text;

    @BindView(R.id.layoutAdView)
    LinearLayout layoutAdView;
    /**
     * Created at most once in setAdMob because of the null check, so repeated consent passes do
     * not add a second banner to layoutAdView.
     */
    private AdView adView;
    /**
     * Null when the Inform has no interstitial id, in which case showInterstitial does nothing.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Built in getGDBR according to consent status and reused for the banner, the interstitial and
     * every interstitial reload.
     */
    private AdRequest adRequest;

    @BindView(R.id.aviProgress)
    AVLoadingIndicatorView aviProgress;

    /**
     * Kept as a field so the listener's onConsentFormLoaded can call show on the form built in
     * setGDBR.
     */
    private ConsentForm form;

    /**
     * The order of ids fixes the list indexes; onShow walks the whole list to make each button
     * visible.
     */
    @BindViews({R.id.buttonPrev, R.id.buttonInstall, R.id.buttonWhereFiles, R.id.buttonRate, R.id.buttonGetBonus})
    List<Button> buttonList;

    /**
     * Exactly three views: onCreate loads Inform image i into index i, and onShow rotates indexes
     * 0 and 2 to -20 degrees and index 1 to 20.
     */
    @BindViews({R.id.image1, R.id.image2, R.id.image3})
    List<ImageView> imageList;

    /**
     * Single handler for the five bound buttons, dispatching on the clicked view's id.
     */
    @OnClick({R.id.buttonPrev, R.id.buttonInstall, R.id.buttonWhereFiles, R.id.buttonRate, R.id.buttonGetBonus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonPrev:
                onBackPressed();
                break;
            case R.id.buttonInstall:
                // Reads mInform directly, so it relies on the Inform having arrived before this
                // button is pressed.
                downloadFile(mInform.getHttp().getZipurl());
                break;
            case R.id.buttonWhereFiles:
                startActivity(new Intent(this, WhereFiles.class));
                // showInterstitial also requests a new ad, so the next call has one loading.
                showInterstitial();
                break;
            case R.id.buttonRate:
                // The rate dialog is rebuilt on each click, and one listener serves both of its
                // buttons by id.
                final Dialog dialogRate = new Dialog(this);
                dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogRate.setContentView(R.layout.dialog_rate);
                Button buttonRateYes = dialogRate.findViewById(R.id.buttonRateYes);
                Button buttonRateNot = dialogRate.findViewById(R.id.buttonRateNot);
                View.OnClickListener rateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.buttonRateYes:
                                // Play Store page of this app's own package, opened through a
                                // chooser.
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(Intent.createChooser(intent, "Google Play"));
                                dialogRate.dismiss();
                                break;
                            case R.id.buttonRateNot:
                                dialogRate.dismiss();
                                break;
                        }
                    }
                };
                buttonRateYes.setOnClickListener(rateListener);
                buttonRateNot.setOnClickListener(rateListener);
                dialogRate.show();
                break;
            case R.id.buttonGetBonus:
                startActivity(new Intent(this, Bonus.class));
                showInterstitial();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and fullscreen must come before setContentView, and ButterKnife.bind after
        // it so the bound views already exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.install);
        ButterKnife.bind(this);
        Dson dson = new Dson(this);
        dson.getDson(new Dson.Callback() {
            @Override
            public void onComplete(final Dson.Inform inform, Context context) {
                mInform = inform;
                // Counts finished image loads; onError forwards to onSuccess so a failed image
                // still counts, and getGDBR starts when the third load completes.
                Callback callback = new Callback() {
                    int count = 0;

                    @Override
                    public void onSuccess() {
                        count++;
                        if (count == 3) {
                            getGDBR(Install.this);
                        }
                    }

                    @Override
                    public void onError() {
                        onSuccess();
                    }
                };
                // Image addresses go to imageList in the same order, image 1 to index 0.
                String[] images = new String[3];
                images[0] = mInform.getApp().getImg1();
                images[1] = mInform.getApp().getImg2();
                images[2] = mInform.getApp().getImg3();
                for (int i = 0; i < images.length; i++) {
                    // Picasso loads asynchronously, and the shared callback is notified once per
                    // image.
                    Picasso.with(Install.this).load(images[i]).into(imageList.get(i), callback);
                }
            }
        });
    }

    /**
     * Reveals text, images and buttons and hides the loading indicator; it can run more than once,
     * because each consent pass that reaches setAdMob calls it again.
     */
    private void onShow() {
        text.setVisibility(View.VISIBLE);
        // Lets the TextView scroll its own content.
        text.setMovementMethod(new ScrollingMovementMethod());
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setVisibility(View.VISIBLE);
        }
        imageList.get(0).setRotation(-20f);
        imageList.get(1).setRotation(20f);
        imageList.get(2).setRotation(-20f);
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    /**
     * Expects adRequest to be already built by getGDBR; the banner is added only once, while a new
     * interstitial is created and loaded on every call.
     */
    private void setAdMob(Context context) {
        onShow();
        // getAd is non-null here because every caller of setAdMob checks it first.
        if (mInform.getAd().getBanner() != null && adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mInform.getAd().getBanner());
            adView.loadAd(adRequest);
            layoutAdView.addView(adView);
        }
        if (mInform.getAd().getInterstetial() != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the current interstitial, then immediately requests the next one with the same
     * adRequest.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Resolves ad consent and builds adRequest. With no ad section it just reveals the screen.
     * Otherwise it asks the consent SDK for the status of the Inform's publisher id: inside the
     * EEA or at an unknown location, NON_PERSONALIZED gets the npa extra, PERSONALIZED a plain
     * request, and any other status opens the consent form through setGDBR. Outside the EEA a
     * plain request is used. setGDBR calls back here when the form closes, so the loop ends once a
     * status has been chosen.
     */
    private void getGDBR(final Context context) {
        if (mInform.getAd() == null) {
            onShow();
            return;
        }
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getPubid()};
        // Marks the user as not under the age of consent before the update request is sent.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                // Stores the fetched status so later SDK calls see it.
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                // The location check decides whether the stored status must be honoured or a plain
                // request is enough.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            Bundle extras = new Bundle();
                            // npa set to "1" is the AdMob network extra that asks for
                            // non-personalized ads.
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            setAdMob(context);
                        }
                    } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                        if (mInform.getAd() != null) {
                            adRequest = new AdRequest.Builder().build();
                            setAdMob(context);
                        }
                    } else {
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
                // A failed lookup falls back to asking the user directly through the form.
                setGDBR(context);
            }
        });
    }

    /**
     * Builds and loads a consent form that offers personalized and non-personalized ads and links
     * the Inform's policy URL; the form shows itself once it has loaded.
     */
    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            // A malformed policy URL leaves privacyUrl null, and the builder still receives it.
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
                        // Re-runs getGDBR so the status just chosen is read back and the matching
                        // adRequest is built.
                        getGDBR(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // On a form error the screen is still revealed, but no ads are set up.
                        Toast.makeText(Install.this, errorDescription, Toast.LENGTH_LONG).show();
                        onShow();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    /**
     * Downloads url to a temp file behind a non-cancelable progress dialog, then, back on the UI
     * thread, unzips it into the Inform's unzip path and shows the install-finished dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadFile(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.styleProgressDialog);
        new AsyncTask<String, Integer, File>() {
            // Holds a failure from doInBackground so that onPostExecute, on the UI thread, can
            // report it.
            private Exception m_error = null;

            @Override
            protected void onPreExecute() {
                progressDialog.setCancelable(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }

            @Override
            protected File doInBackground(String... params) {
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // Temp file with prefix temp and suffix download, created in the default temp
                    // directory.
                    File file = File.createTempFile("temp", "download");
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = connection.getInputStream();
                    // Length taken from the response header, or -1 when the server does not send
                    // it.
                    int totalSize = connection.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Reads until read returns -1 at the end of the stream; each chunk publishes
                    // the running total together with the total size.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        publishProgress(downloadedSize, totalSize);
                    }
                    fileOutput.close();
                    inputStream.close();
                    return file;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    m_error = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    m_error = e;
                }
                // Reached only after an exception, with m_error set.
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Percentage of the total; for example, 512000 of 1024000 bytes gives 0.5 * 100 =
                // 50.
                progressDialog.setProgress((int) (((float) values[0] / values[1]) * 100));
            }

            @Override
            protected void onPostExecute(File file) {
                // A download error dismisses the dialog and shows the exception text, then returns
                // before any unzip.
                if (m_error != null) {
                    m_error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Install.this, m_error.toString(), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        if (mInform != null) {
                            // Extraction runs here on the UI thread, after the download has
                            // finished.
                            unzip(file, new File(mInform.getHttp().getUnzipurl()));
                        }
                    } catch (IOException e) {
                        // An extraction failure dismisses the dialog and reports the exception;
                        // the temp file is still deleted below.
                        progressDialog.dismiss();
                        Toast.makeText(Install.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                file.delete();
            }

            // Extracts each entry under directory, creating parent folders as needed, then
            // dismisses the progress dialog and shows the install-finished dialog; the zip stream
            // is closed in finally even when an exception escapes.
            void unzip(File zipfile, File directory) throws IOException {
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
                try {
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        // Entry names are resolved relative to directory before the check below.
                        File path = new File(directory, ze.getName());
                        // Skip entries that would be written outside the target directory
                        if (!path.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // A file entry needs its parent folder to exist, and a directory entry
                        // needs itself.
                        File dir = ze.isDirectory() ? path : path.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            // The folder neither exists nor can be created, so extraction stops
                            // with this exception.
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        }
                        if (ze.isDirectory())
                            continue;
                        FileOutputStream fout = new FileOutputStream(path);
                        try {
                            byte[] b = new byte[8192];
                            // Copies the current entry's data 8 KB at a time until -1 marks the
                            // end of that entry.
                            for (int n; (n = zin.read(b)) != -1; ) {
                                fout.write(b, 0, n);
                            }
                        } finally {
                            fout.close();
                        }
                    }
                    // Reached only after every entry has been written.
                    progressDialog.dismiss();
                    final Dialog dialogInstall = new Dialog(Install.this);
                    dialogInstall.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogInstall.setContentView(R.layout.dialog_install);
                    Button buttonGetBonus = dialogInstall.findViewById(R.id.buttonGetBonus);
                    Button buttonRate = dialogInstall.findViewById(R.id.buttonRate);
                    Button buttonShare = dialogInstall.findViewById(R.id.buttonShare);

                    // One listener handles the three dialog buttons by id; bonus also shows the
                    // interstitial and closes this dialog.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.buttonGetBonus:
                                    Intent intent = new Intent(Install.this, Bonus.class);
                                    startActivity(intent);
                                    showInterstitial();
                                    dialogInstall.dismiss();
                                    break;
                                case R.id.buttonRate:
                                    // Same rate dialog as the one onViewClicked builds.
                                    final Dialog dialogRate = new Dialog(Install.this);
                                    dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogRate.setContentView(R.layout.dialog_rate);
                                    Button buttonRateYes = dialogRate.findViewById(R.id.buttonRateYes);
                                    Button buttonRateNot = dialogRate.findViewById(R.id.buttonRateNot);
                                    View.OnClickListener rateListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.buttonRateYes:
                                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(Intent.createChooser(intent, "Google Play"));
                                                    dialogRate.dismiss();
                                                    break;
                                                case R.id.buttonRateNot:
                                                    dialogRate.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    buttonRateYes.setOnClickListener(rateListener);
                                    buttonRateNot.setOnClickListener(rateListener);
                                    dialogRate.show();
                                    break;
                                case R.id.buttonShare:
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    String appName = getResources().getString(R.string.app_name);
                                    // The shared text carries the app name and the Play Store link
                                    // for this package.
                                    String shareText = appName + ": https://play.google.com/store/apps/details?id=" + getPackageName();
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.buttonShare)));
                                    break;
                            }
                        }
                    };
                    buttonGetBonus.setOnClickListener(onClickListener);
                    buttonRate.setOnClickListener(onClickListener);
                    buttonShare.setOnClickListener(onClickListener);
                    dialogInstall.show();
                } finally {
                    zin.close();
                }
            }
        }.execute(url);
    }

    @Override
    public void onBackPressed() {
        // Shows an interstitial after the normal back handling, if one has been loaded.
        super.onBackPressed();
        showInterstitial();
    }

}
