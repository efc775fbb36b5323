/*
 * Loads the app's remote settings JSON and hands it to callers as an Inform made of nested App,
 * Http and Ad sections. getDson starts a background download while update is true, then
 * immediately parses the cached settings.json and calls back with it. When the download finishes
 * and parses, it overwrites the cache, clears update and calls back again. server is a static
 * prefix that the App and Http getters prepend to relative paths. update is static, so one
 * successful download turns later downloads off for every instance in the process.
 */
package template.software.metilar.fourtemp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class Dson {

    /**
     * Refreshed from resources by each constructor. The getters below prepend it as-is, with no
     * separator added.
     */
    public static String server;

    private Activity activity;
    private static Boolean update = true;

    Dson(Activity activity) {
        this.activity = activity;
        server = activity.getResources().getString(R.string.server);
    }

    /**
     * The download runs asynchronously, so the cached copy is parsed and delivered first. Any
     * failure reading the cache, such as a missing file or bad JSON, is swallowed; on a first run
     * the only callback then comes from the download.
     */
    public void getDson(Callback callback) {
        if (update) {
            new DownloadInfo(callback).execute();
        }

        try {
            FileInputStream fIn = activity.openFileInput("settings.json");
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);
            // Lines are joined without newlines, which leaves the JSON content intact.
            String readString = buffreader.readLine();
            StringBuilder builder = new StringBuilder();
            while (readString != null) {
                builder.append(readString);
                readString = buffreader.readLine();
            }
            buffreader.close();
            String dson = builder.toString();
            Gson gson = new Gson();
            Inform inform = gson.fromJson(dson, Inform.class);
            callback.onComplete(inform, activity);
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 overwrites the private settings file. update is cleared only after the write
     * succeeds.
     */
    private void setDson(String str) {
        try {
            FileOutputStream fOut = activity.openFileOutput("settings.json", 0);
            fOut.write(str.getBytes());
            fOut.close();
            update = false;
        } catch (Exception e) {
        }
    }

    class Inform {
        private App app;
        private Http http;
        private Ad ad;

        public App getApp() {
            return app;
        }

        public Http getHttp() {
            return http;
        }

        public Ad getAd() {
            return ad;
        }
    }

    class App {
        private String img1;
        private String img2;
        private String img3;
        private String imgmain;
        private String imgbonus;

        public String getImg2() {
            return server + img2;
        }

        public String getImg1() {
            return server + img1;

        }

        public String getImgmain() {
            return server + imgmain;

        }

        public String getImgbonus() {
            return server + imgbonus;

        }

        public String getImg3() {
            return server + img3;
        }
    }

    class Http {
        private String policyurl;
        private String zipurl;
        private String unzipurl;
        private String bonuxzipurl;

        public String getZipurl() {
            return server + zipurl;
        }

        /**
         * Returned without the server prefix, unlike the other Http paths, because it is used as a
         * local directory for extraction.
         */
        public String getUnzipurl() {
            return unzipurl;
        }

        public String getPolicyurl() {
            return server + policyurl;
        }

        public String getBonuxzipurl() {
            return server + bonuxzipurl;
        }
    }

    class Ad {
        private String pubid;
        private String banner;
        private String interstetial;
        private String reward;

        /**
         * The Ad values are raw and null when absent from the JSON; setAdMob checks for that
         * before loading each ad.
         */
        public String getReward() {
            return reward;
        }

        public String getInterstetial() {
            return interstetial;
        }

        public String getBanner() {
            return banner;
        }

        public String getPubid() {
            return pubid;
        }
    }

    /**
     * Fetches <server>/<id_app>/exportdata.html and returns its text, or null on any failure.
     */
    private class DownloadInfo extends AsyncTask<String, String, String> {

        private final Callback callback;

        DownloadInfo(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {

            BufferedReader br = null;
            String temp = null;
            try {
                String server = activity.getResources().getString(R.string.server) + "/";
                String url = server + activity.getResources().getString(R.string.id_app) + "/exportdata.html";
                URL uri = new URL(url);
                br = new BufferedReader(new InputStreamReader(uri.openStream()));

                StringBuilder stringBuilder = new StringBuilder();
                char[] buffer = new char[1024];
                int read;
                while ((read = br.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, read);
                }
                temp = stringBuilder.toString();
            } catch (Exception e) {
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                    // A failure while closing discards any text already read.
                    return null;
                }
            }
            return temp;
        }

        @Override
        protected void onPostExecute(String str) {
            // Null means the download failed, so nothing is cached and no callback fires.
            if (str != null) {
                Gson gson = new Gson();
                Inform inform;
                try {
                    inform = gson.fromJson(str, Inform.class);
                } catch (JsonParseException e) {
                    return;
                }
                // Only text that parsed is cached, so the next getDson reads JSON that passed
                // parsing here.
                setDson(str);
                callback.onComplete(inform, activity);
            }
        }
    }

    interface Callback {
        /**
         * Called up to twice per getDson, once from the cache and once from the download.
         */
        void onComplete(Inform inform, final Context context);
    }
}
