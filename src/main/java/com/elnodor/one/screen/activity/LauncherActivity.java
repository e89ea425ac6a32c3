/*
 * Runs the launch screen. init picks one of two config requests, and the reply writes the ad
 * switch and the ad counts into static AdConfig fields. showMain then waits one second and either
 * loads a splash ad into splash_container or goes straight on. The usual exits call
 * goToMainActivity, which starts MainActivity and closes this screen with no animation. loadCount
 * is the retry counter for whichever request runs. AdConfig.adDisable, set while the config is
 * parsed, decides in showMain whether the ad SDK is used at all.
 */
package com.elnodor.one.screen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elnodor.one.screen.MainActivity;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.ad.AdConfig;
import com.elnodor.one.screen.ad.TTAdManagerHolder;
import com.elnodor.one.screen.ad.UIUtils;
import com.elnodor.one.screen.base.BaseActivity;
import com.elnodor.one.screen.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.ResourceObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {
    /**
     * 超时时间3s
     */
    private static final int AD_TIME_OUT = 3000;

    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    /**
     * Retry counter for the config request. It starts at 1, and the first two errors raise it to 2
     * and 3. The third error finds 3 > 2, stops retrying and calls showMain, so at most three
     * requests are sent.
     */
    private int loadCount = 1;
    /**
     * 是否以4/5的屏幕高度展示开屏广告
     **/
    private boolean mIsHalfSize = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature throws once content has been added, so these window calls must stay
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // When the launch intent only brought an existing task to the front, the app is already
        // running; finishing here avoids a second config fetch and splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Zeroes the static show counters so counts from an earlier run in the same process do not
        // carry over.
        AdConfig.showVideoCount = 0;
        AdConfig.showDialogAdCount = 0;
        // If the stored app id is "1" or there is no splash code id, queryAdMethod fetches by
        // package name and stores the ad ids. Otherwise initAdConfig refetches by the saved app id
        // and refreshes only the switch and the counts.
        if("1".equals(AdConfig.getAdAppId())||TextUtils.isEmpty(AdConfig.getSplashCodeId())){
            queryAdMethod();
        }else{
            initAdConfig();
        }
    }
    private void initUmeng() {
        // Called only from showMain when ads are enabled, right before the ad SDK is used;
        // registers analytics under the channel string from resources with automatic page
        // tracking.
        UMConfigure.init(this,AdConfig.UmengId,getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        Bundle bundle = new Bundle();
        bundle.putBoolean("mCallNativeDefaultHandler", true);
        CrashApi.getInstance().updateCustomInfo(bundle);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids remove the exit transition, including on the early finish in init.
        overridePendingTransition(0, 0);
    }

    private void showMain(){
        // An empty splash code id forces ads off, whatever the config said, so the delayed
        // callback below goes straight to MainActivity.
        if(TextUtils.isEmpty(AdConfig.getSplashCodeId())){
            AdConfig.adDisable = true;
        }
        // The isFinishing check stops the delayed callback from starting MainActivity or loading
        // an ad after the screen has already closed.
        new Handler().postDelayed(() -> {
            if (isFinishing()) return; // the user left the launcher during the delay
            if (!AdConfig.adDisable){
                initUmeng();
                Log.i("广告TAG","开始初始化");
                // If the ad SDK is already initialised in this process, the splash loads at once.
                // Otherwise TTAdManagerHolder.init runs first, and a failure turns ads off before
                // moving on.
                if(TTAdSdk.isInitSuccess()){
                    Log.i("广告TAG","初始化成功1");
                    loadSplashAd();
                }else{
                    TTAdManagerHolder.init(new TTAdSdk.InitCallback(){
                        @Override
                        public void success() {
                            Log.i("广告TAG","初始化成功");
                            loadSplashAd();
                        }
                        @Override
                        public void fail(int code, String msg) {
                            Log.i("广告TAG","初始化失败");
                            AdConfig.adDisable = true;
                            goToMainActivity();
                        }
                    });
                }
            }else{//直接加载主页面
                goToMainActivity();
            }
        }, 1000);
    }
    private void queryAdMethod(){
        // RxLife.toMain delivers the reply on the main thread and tied to this activity, so the
        // callbacks below can touch views and resources.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key","com.elnodor.one.screen")
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        // With a non-200 code or a null obj, only closeAd is used: adDisable is
                        // true just when it equals 1, and no ids or counts are stored.
                        if(adConfigModel.getCode() == 200){
                            Map<String,String> adObj = adConfigModel.getObj();
                            if(adObj != null){
                                // Stores the ad ids read from these keys; init later reads the app
                                // id and the splash id through the matching getters.
                                AdConfig.setAdAppId(adObj.get("appName"));
                                AdConfig.setSplashCodeId(adObj.get("huawei"));//开屏
                                AdConfig.setVideoCodeId(adObj.get("vivo"));//激励
                                AdConfig.setDialogCodeId(adObj.get("xiaomi"));//插屏
                                AdConfig.setBannerCodeId(adObj.get("oppo"));
                                AdConfig.setBannerCodeId_600x150(adObj.get("three"));
                                String channelName = getString(R.string.channel);
                                // closeAd -1, or any channel other than huawei and vivo, uses this
                                // channel's entry in obj, where "1.2" in any case disables ads.
                                // huawei and vivo follow closeAd == 1 instead. Example: channel
                                // "vivo" with closeAd 0 leaves ads on.
                                if(adConfigModel.getCloseAd() == -1){
                                    AdConfig.adDisable = "1.2".equalsIgnoreCase(adObj.get(getString(R.string.channel)));//在渠道中配置1.2予禁用
                                }else if( "huawei".equals(channelName)||"vivo".equals(channelName)){
                                    AdConfig.adDisable = (adConfigModel.getCloseAd() == 1);
                                }else{
                                    AdConfig.adDisable = "1.2".equalsIgnoreCase(adObj.get(getString(R.string.channel)));//在渠道中配置1.2予禁用
                                }
                                // Status "0" forces the working level at 10 rewards and 8 dialog
                                // ads. Otherwise the server's vacation gives 10/8, 4/3 or 1/1, and
                                // any other vacation value keeps the earlier counts.
                                AdConfig.vacation = adConfigModel.getVacation();
                                if("0".equals(adObj.get("status"))){
                                    AdConfig.vacation = AdConfig.VACATION_WORKING;
                                    AdConfig.rewardAmount = 10;
                                    AdConfig.dialogAdAmount = 8;
                                }else{
                                    if(AdConfig.vacation == AdConfig.VACATION_WORKING){
                                        AdConfig.rewardAmount = 10;
                                        AdConfig.dialogAdAmount = 8;
                                    }else if(AdConfig.vacation == AdConfig.VACATION_OFF_WORK){
                                        AdConfig.rewardAmount = 4;//看广告获得次数
                                        AdConfig.dialogAdAmount = 3;//插屏广告展示次数
                                    }else if(AdConfig.vacation == AdConfig.VACATION_HOLIDAY){
                                        AdConfig.rewardAmount = 1;//看广告获得次数
                                        AdConfig.dialogAdAmount = 1;//插屏广告展示次数
                                    }
                                }
                                // Numeric meizu and baidu entries then override the reward and
                                // dialog counts; a value that does not parse is printed and the
                                // earlier count stays.
                                String meizu = adObj.get("meizu");
                                if(!TextUtils.isEmpty(meizu)){
                                    try{
                                        AdConfig.rewardAmount = Integer.parseInt(meizu);
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = adObj.get("baidu");
                                if(!TextUtils.isEmpty(baidu)){
                                    try{
                                        AdConfig.dialogAdAmount = Integer.parseInt(baidu);
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                }
                                //设置渠道对应的参数
                                String wandoujia = adObj.get("wandoujia");
                                // wandoujia "1" or "2" is applied last and wins over everything
                                // above. Example: status "0", meizu "20" and wandoujia "2" end as
                                // holiday with 1 and 1.
                                if("1".equals(wandoujia)){
                                    AdConfig.vacation = AdConfig.VACATION_OFF_WORK;
                                    AdConfig.rewardAmount = 3;
                                    AdConfig.dialogAdAmount = 3;
                                }else if("2".equals(wandoujia)){
                                    AdConfig.vacation = AdConfig.VACATION_HOLIDAY;
                                    AdConfig.rewardAmount = 1;
                                    AdConfig.dialogAdAmount = 1;
                                }
                            }else{
                                AdConfig.adDisable = (adConfigModel.getCloseAd() == 1);
                            }
                        }else{
                            AdConfig.adDisable = (adConfigModel.getCloseAd() == 1);
                        }
                        // Reached after every successful reply, whichever branch above was taken.
                        showMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the third failure it carries on with whatever AdConfig already
                        // holds instead of retrying.
                        if(loadCount > 2){
                            showMain();
                            return;
                        }
                        loadCount++;
                        queryAdMethod();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initAdConfig(){
        // Same request keyed by the saved app id. Unlike queryAdMethod, it leaves the stored ad
        // ids alone and recomputes only adDisable and the counts.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key",AdConfig.getAdAppId())
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        if(adConfigModel.getCode() == 200){
                            Map<String,String> adObj = adConfigModel.getObj();
                            if(adObj != null){
                                String status = adObj.get("status");
                                // Status "0" together with "1.2" for this channel disables ads
                                // before closeAd is looked at; otherwise the same channel rules as
                                // in queryAdMethod apply.
                                if("0".equals(status)&&"1.2".equalsIgnoreCase(adObj.get(getString(R.string.channel)))){
                                    AdConfig.adDisable = true;
                                }else{
                                    String channelName = getString(R.string.channel);
                                    if(adConfigModel.getCloseAd() == -1){
                                        AdConfig.adDisable = "1.2".equalsIgnoreCase(adObj.get(getString(R.string.channel)));//在渠道中配置1.2予禁用
                                    }else if("huawei".equals(channelName)||"vivo".equals(channelName)){
                                        AdConfig.adDisable = (adConfigModel.getCloseAd() == 1);
                                    }else{
                                        AdConfig.adDisable = "1.2".equalsIgnoreCase(adObj.get(getString(R.string.channel)));//在渠道中配置1.2予禁用
                                    }
                                }
                                AdConfig.vacation = adConfigModel.getVacation();
                                if("0".equals(status)){
                                    AdConfig.vacation = AdConfig.VACATION_WORKING;
                                    AdConfig.rewardAmount = 10;
                                    AdConfig.dialogAdAmount = 8;
                                }else{
                                    if(AdConfig.vacation == AdConfig.VACATION_WORKING){
                                        AdConfig.rewardAmount = 10;
                                        AdConfig.dialogAdAmount = 8;
                                    }else if(AdConfig.vacation == AdConfig.VACATION_OFF_WORK){
                                        AdConfig.rewardAmount = 3;//看广告获得次数
                                        AdConfig.dialogAdAmount = 3;//插屏广告展示次数
                                    }else if(AdConfig.vacation == AdConfig.VACATION_HOLIDAY){
                                        AdConfig.rewardAmount = 1;//看广告获得次数
                                        AdConfig.dialogAdAmount = 1;//插屏广告展示次数
                                    }
                                }
                                String meizu = adObj.get("meizu");
                                if(!TextUtils.isEmpty(meizu)){
                                    try{
                                        AdConfig.rewardAmount = Integer.parseInt(meizu);
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = adObj.get("baidu");
                                if(!TextUtils.isEmpty(baidu)){
                                    try{
                                        AdConfig.dialogAdAmount = Integer.parseInt(baidu);
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                }

                                /******************根据渠道自定义广告配置参数********************/

                                //设置渠道对应的参数
                                String wandoujia = adObj.get("wandoujia");
                                // As in queryAdMethod, wandoujia is applied last and overrides the
                                // counts parsed above.
                                if("1".equals(wandoujia)){
                                    AdConfig.vacation = AdConfig.VACATION_OFF_WORK;
                                    AdConfig.rewardAmount = 3;
                                    AdConfig.dialogAdAmount = 3;
                                }else if("2".equals(wandoujia)){
                                    AdConfig.vacation = AdConfig.VACATION_HOLIDAY;
                                    AdConfig.rewardAmount = 1;
                                    AdConfig.dialogAdAmount = 1;
                                }

                            }else{
                                AdConfig.adDisable = (adConfigModel.getCloseAd() == 1);
                            }
                        }else{
                            AdConfig.adDisable = (adConfigModel.getCloseAd() == 1);
                        }
                        showMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(loadCount > 2){
                            showMain();
                            return;
                        }
                        loadCount++;
                        initAdConfig();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 加载开屏广告
     */
    final void loadSplashAd() {
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        // Asks for the full screen: width and height in dp for the express view, and width and
        // height in px for the image.
        float screenWidthDp = UIUtils.getScreenWidthDp(this);
        int expressWidth = UIUtils.getScreenWidthInPx(this);
        int expressHeight = UIUtils.getScreenHeight(this);
        float expressHeightDp = UIUtils.px2dip(this, expressHeight);
        if (mIsHalfSize) {
            expressHeightDp = expressHeightDp * 4/5f;
            expressHeight = (int)(expressHeight * 4/5f);
        }
        // A fresh TTAdNative comes from the holder on each load; showMain calls this only after
        // the SDK reports it is initialised.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // setDownloadType gets 1 only at the working vacation level and 0 at every other level.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(screenWidthDp, expressHeightDp)
                .setImageAcceptedSize(expressWidth, expressHeight)  // 传入期望的view的宽高，单位px
                .setDownloadType(AdConfig.vacation == AdConfig.VACATION_WORKING ? 1 : 0)
                .build();

        /**
         * 展示开屏广告
         * 广告渲染为异步过程，通过回调告知开屏广告的展示结果。
         * 参数：广告位模型类、广告加载回调、广告的超时时间
         */
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                //开屏广告加载失败
                Log.d("广告TAG", String.valueOf(message));
                // Load failure and timeout both continue to MainActivity without showing an ad.
                goToMainActivity();
            }
            @Override
            public void onTimeout() {
                goToMainActivity();
            }
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG","开屏广告请求成功");
                //开屏广告加载缓存成功
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                // The ad view is attached only while the activity is alive and the container is
                // bound; otherwise the app moves on without it.
                if (splashView != null && !isFinishing() && mSplashContainer != null) {
                    //把SplashView添加到ViewGroup中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(splashView);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // With adDisable set, the container and the ad view are made unclickable and
                    // disabled, so the ad shows but does not respond to taps.
                    if (AdConfig.adDisable){
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        splashView.setClickable(false);
                        splashView.setEnabled(false);
                    }
                } else {
                    goToMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG","onAdClicked");
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG","onAdShow");
                    }
                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG","onAdSkip");
                        goToMainActivity();
                    }
                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG","onAdTimeOver");
                        goToMainActivity();
                    }
                });
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {
                        }
                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }
                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                           
                        }
                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                           
                        }
                        @Override
                        public void onInstalled(String fileName, String appName) {
                           
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }


    final void goToMainActivity() {
        // Starts MainActivity from the inherited mContext and closes the launcher through the
        // finish override above. Load error, timeout, skip and time-over each lead here on their
        // own path.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        //移除开屏广告视图
        if (mSplashContainer != null) {
            // Detaches the SDK's ad view from the container before the base teardown runs.
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
    @Override
    protected int getContentViewId() {
        // Layout for this screen; it must contain splash_container, because the binding class
        // requires that view.
        return R.layout.activity_launcher;
    }
}
