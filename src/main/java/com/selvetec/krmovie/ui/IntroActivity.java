/*
 * Runs the app's launch screen. It prepares the local database, the notification channel and the
 * NewPipe extractor, registers the push token in the background, and fetches ad unit ids and a
 * server version. The fetch result always reaches checkVersion. That method either blocks on an
 * update dialog or, after half a second, tries a Facebook interstitial and falls back to a Cauly
 * one. Ad listeners and lifecycle callbacks share the load flags and isHomeMove. Closing an ad, a
 * failed Cauly load or having no ad id leads to goNext, which opens MainActivity and finishes this
 * screen.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.net.NetworkListener;
import com.selvetec.krmovie.net.WebParam;
import com.selvetec.krmovie.support.CLog;
import com.selvetec.krmovie.support.DownloaderImpl;
import com.selvetec.krmovie.support.PrefUtil;
import com.selvetec.krmovie.support.SqliteQuery;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;

public class IntroActivity extends Activity {
    /**
     * Set in the instance-id callback before GetAdidAsyncTask starts, so the task's onPostExecute
     * reads a non-null token.
     */
    private String mToken;

    /**
     * Filled only when the launching intent carries a non-empty videoLink extra, which marks a
     * launch from a push notification.
     */
    private String mChnanelId, mVideoId;
    private List<String> itemKeyList = new ArrayList<>();

    private boolean isLoadFail = false; // 모든 데이터 로드 실패, 메인 화면으로 inten
    private boolean isLoadSucc = false; // 모든 데이터 로드 성공, 광고 출력
    private boolean isIntroEnd = false; // 버전 체크 완료, 광고 출력 가능

    private InterstitialAd interstitialAd = null;
    private CaulyInterstitialAd interstial = null;
    /**
     * Set when the Facebook ad errors or comes back invalidated, so showAd does not call show on a
     * Facebook ad that was replaced by the Cauly fallback.
     */
    private boolean FBLoadFail = false;
    /**
     * Set by onUserLeaveHint and cleared in onResume. While it is true, a loaded Facebook ad is
     * not shown and waits for showAd.
     */
    private boolean isHomeMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Audience Network must be initialised before setFacebookAd builds an InterstitialAd.
        AudienceNetworkAds.initialize(getApplicationContext());

        setContentView(R.layout.intro_activity);
        ProgressBar pb = findViewById(R.id.pb_loading);

        if(!TextUtils.isEmpty(getIntent().getStringExtra("videoLink"))){
            CLog.d("CALLED PUSH");
            mChnanelId = getIntent().getStringExtra("channelId");
            mVideoId = getIntent().getStringExtra("videoLink");
            CLog.d("JEH", "mChnanelId = "+mChnanelId+" , mVideoId = "+mVideoId);
        }else{
            CLog.d("NOT PUSH");
        }

        // The favor table is created only when it is missing, so relaunches keep the saved rows.
        SqliteQuery s_qurey = new SqliteQuery(this, "ganseok5st.db");
        if(s_qurey.isTable("favor") == false) {
            s_qurey.favorTableCreate();
        }

        setNotificationChannel();


        // Runs asynchronously and does not hold up navigation. On failure it only logs. A non-null
        // token is stored under the pushId preference and then starts the advertising-id lookup.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("JEH", "getInstanceId failed", task.getException());
                            return;
                        }

                        mToken = task.getResult().getToken();
                        CLog.d("token : " + mToken);

                        if(mToken != null){
                            PrefUtil.setStringSharedPreference(getApplicationContext(), "pushId", mToken);
                            new GetAdidAsyncTask().execute();
                        }

                    }
                });

        // The extractor is initialised once per launch, before MainActivity is opened.
        NewPipe.init(DownloaderImpl.init(null));

        String fristUrl = "http://server.example/getAdKeyInfo/";
        // The key-info request is the fixed prefix plus this package name. Every outcome of it
        // ends in checkVersion.
        webParam(fristUrl+getPackageName());

        // Resets the shared video counter to 0 on each launch of the intro.
        Common.SHOW_VIDEO_CNT = 0;
    }

    /**
     * AdvertisingIdClient blocks and may not run on the main thread, so the lookup runs here. Any
     * exception yields an empty string, and onPostExecute then sends nothing.
     */
    private class GetAdidAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (Exception e) {
                return "";
            }

            return adInfo.getId();
        }

        @Override
        protected void onPostExecute(String id) {
            // Only a non-empty advertising id is registered, together with the push token and the
            // package name, in one map.
            if(!TextUtils.isEmpty(id)){
                Map<String,Object> pushMaps = new HashMap<>();
                pushMaps.put("deviceToken", mToken);
                pushMaps.put("packageName", getPackageName());
                pushMaps.put("deviceId", id);
                CLog.d(pushMaps.toString());

                String pushUrl = "http://server.example/checkToken";
                sendPushId(pushUrl, pushMaps);
            }
        }
    }

    /**
     * Posts the map to the given URL. The response is only logged and does not affect the intro
     * flow.
     */
    private void sendPushId(String _url, Map<String,Object> maps){
        new WebParam(_url, maps, new NetworkListener() {
            @Override
            public void onResult(int _result, String _data) {
                CLog.d("netCode :"+_result+" , "+_data);

            }
        });
    }

    /**
     * Finishing removes the intro from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void goNext(){
        Intent goMain = new Intent(this, MainActivity.class);
        startActivity(goMain);
        finish();
    }

    private void setNotificationChannel(){
        // Notification channels exist only from API 26. The fixed channel id is looked up first,
        // so it is created once and an existing channel is left as it is.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel channel = notificationManager.getNotificationChannel("selvetec.krmovie");

            if(channel == null){
                CLog.d("JEH", "getChannel ID == null");
                channel = new NotificationChannel("selvetec.krmovie", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }else{
                CLog.d("JEH", "getChannel ID != null");
            }
        }
    }

    /**
     * Sends a request with no parameters. The success, non-OK and exception branches each call
     * checkVersion. Ad ids and versions are overwritten only when IS_AD_REAL is set. If a key is
     * missing, the keys read before it stay assigned and the rest keep their earlier Common
     * values.
     */
    private void webParam(String _url) {
        CLog.d("webParam => " + _url);
        new WebParam(_url, null, new NetworkListener() {
            @Override
            public void onResult(int _result, String _data) {
                CLog.d("netCode :"+ _result+" , "+_data);
                if(_result == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jobj = new JSONObject(_data);
                        if(Common.IS_AD_REAL == true) {
                            Common.FB_FULL_AD_ID = jobj.getString("f_front");
                            Common.FB_FULL_AD_ID2 = jobj.getString("f_front2");
                            Common.FB_BANNER_AD_ID = jobj.getString("f_banner");
                            Common.FB_RECT_AD_ID = jobj.getString("f_end");

                            Common.CAULY_AD_ID = jobj.getString("cauly");
                            Common.ADFIT_AD_ID = jobj.getString("adfit");
                            Common.SERVER_VER = jobj.getString("app_ver");
                            Common.POPUP_VER = jobj.getString("popup");
                        }

                        checkVersion();

                    } catch (Exception e) {
                        checkVersion();
                    }

                }
                else {
                    checkVersion();
                }
            }
        });
    }

    private void checkVersion(){
        CLog.d("JEH", "server : "+Common.SERVER_VER+" , client : "+getVersionCode());

        // The server version string is parsed as an integer and compared to the installed
        // versionCode. For example, server "12" against installed 11 shows the update dialog,
        // while 11 against 11 goes on to the ad path.
        if(Integer.parseInt(Common.SERVER_VER) > getVersionCode()){
            showUpdateDlg();
        }else{
            // Set before the delayed ad request, so every Cauly callback that follows sees it as
            // true.
            isIntroEnd = true;

            // Posting to the main looper runs ad setup on the UI thread whatever thread the
            // network callback used. The 500 ms delay holds the intro briefly before the ad
            // request.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Facebook is preferred; Cauly is used only when no Facebook id is set. With
                    // neither, the intro goes on without an ad.
                    if(!TextUtils.isEmpty(Common.FB_FULL_AD_ID)) { // 페북 광고 우선, 없으면 카울리
                        setFacebookAd();
                    }else if(!TextUtils.isEmpty(Common.CAULY_AD_ID)){
                        setCaulyAd();
                    }else{
                        goNext();
                    }
                }
            }, 500);

        }
    }

    /**
     * If the package lookup fails, 1 is returned, so any server version above 1 then triggers the
     * update dialog.
     */
    private int getVersionCode(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;

        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Wrapped in runOnUiThread because it is reached from the network callback. The dialog cannot
     * be cancelled. LATER finishes this activity without opening MainActivity.
     */
    private void showUpdateDlg(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(IntroActivity.this)
                        .setMessage("New Version Available. Please update to use!")
                        .setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's store listing through a market URI. The dialog
                                // is shown again, so it stays the only way forward.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="+getPackageName())));
                                showUpdateDlg();
                            }
                        })
                        .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Loads the ad and shows it as soon as it loads. Dismissing it leads to goNext. An error or an
     * invalidated ad switches to setCaulyAd and marks FBLoadFail.
     */
    private void setFacebookAd(){
        interstitialAd = new InterstitialAd(this, Common.FB_FULL_AD_ID);

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                CLog.d("JEH", "FB onInterstitialDisplayed");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                CLog.d("JEH", "FB onInterstitialDismissed");
                                goNext();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                CLog.d("JEH", "FB onError : "+adError.getErrorCode()+" , "+adError.getErrorMessage());
                                FBLoadFail = true;
                                setCaulyAd();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                CLog.d("JEH", "FB onAdLoaded");
                                // A loaded ad can already be invalidated, and showing it would
                                // fail, so this case is treated like a load error.
                                if(interstitialAd.isAdInvalidated()){
                                    CLog.d("JEH", "FB isAdInvalidated true");
                                    FBLoadFail = true;
                                    setCaulyAd();
                                }else{
                                    isLoadSucc = true;
                                    // If the user has pressed Home, showing is deferred. onResume
                                    // then calls showAd, which shows the ad once the screen is
                                    // back.
                                    if(!isHomeMove) {
                                        interstitialAd.show();
                                    }
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                CLog.d("JEH", "FB onAdClicked");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                CLog.d("JEH", "FB onLoggingImpression");
                            }
                        }).build());
    }

    /**
     * Called from the delayed runnable or from a Facebook failure. Both come after checkVersion
     * set isIntroEnd, so a received ad is shown at once and a failure goes straight to goNext.
     */
    private void setCaulyAd(){
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(Common.CAULY_AD_ID).build();
        interstial = new CaulyInterstitialAd();
        interstial.setAdInfo(adInfo);
        interstial.setInterstialAdListener(new CaulyInterstitialAdListener() {
            @Override
            public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean isChargeableAd) {
                CLog.d("JEH", "Cauly onReceiveInterstitialAd");
                isLoadSucc = true;
                if(isIntroEnd) {
                    interstial.show();
                }
            }

            @Override
            public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int i, String s) {
                CLog.d("JEH", "Cauly onFailedToReceiveInterstitialAd");
                // Recorded so that showAd, when reached from onResume, also moves on to
                // MainActivity.
                isLoadFail = true;
                if(isIntroEnd) {
                    goNext();
                }
            }

            @Override
            public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                CLog.d("JEH", "Cauly onClosedInterstitialAd");
                // Closing the Cauly interstitial is the exit from this screen on the Cauly path.
                goNext();
            }

            @Override
            public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                CLog.d("JEH", "Cauly onLeaveInterstitialAd");
            }
        });

        // The request is asynchronous. Its outcome arrives in the listener set above.
        interstial.requestInterstitialAd(this);
    }

    /**
     * Reached only from onResume after a Home press. A Cauly failure moves on. A loaded Facebook
     * ad is shown. When Cauly succeeded, FBLoadFail is true and nothing is called here. When
     * neither flag is set yet, the pending listener finishes the flow.
     */
    private void showAd(){
        if(isLoadFail){ // 끝. 결과 안보여주고 종료
            goNext();
        }else if(isLoadSucc) { // 로드된 광고 띄우기
            CLog.d("JEH", "load data finished. show ad");
            if(FBLoadFail == false) {
                interstitialAd.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(interstial != null) {
            // Cauly is told about resume only after setCaulyAd has created its interstitial.
            interstial.onActivityResumed(this);
        }

        if(isHomeMove == true){
            isHomeMove = false;
            showAd();
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this when the user sends the activity to the background by choice, for
        // example with Home. The flag defers ad display until the next onResume.
        isHomeMove = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(interstial != null) {
            interstial.onActivityPaused(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook ad and tells Cauly the activity is gone, but only for whichever ad
        // was actually created.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if(interstial != null) {
            interstial.onActivityDestroyed(this);
        }
    }

}
