/*
 * Shows ads through the ad SDK for the activity last given to setActivity, counting calls so that
 * only some of them show an ad. Reward video and full-screen video share one counter in AdConfig,
 * and the interstitial has its own. A call that is not due, or whose load fails, posts its close
 * event at once, so the caller can wait for that event either way. Banners are not counted and
 * load straight into the given container.
 */
package com.elnodor.one.screen.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

// Pangle ads for AdActivity/AdFragment. A video ad that is closed, fails or is not due posts ADCloseEvent;
// a dialog ad posts ADDialogCloseEvent; a banner that fails leaves its container empty.
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    /**
     * The show methods copy this at call time, so a later setActivity does not move an ad that is
     * still loading.
     */
    private Activity activity;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns this so calls chain, e.g. getInstance().setActivity(a).showVideoAd().
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    // Reward video (off work / holiday); one ad buys AdConfig.rewardAmount actions.
    public void showVideoAd() {
        // When no ad is due, the close event is posted at once so the caller carries on as if an
        // ad had been closed.
        if (!videoDue()) {
            videoClosed();
            return;
        }
        Activity act = activity;
        adNative().loadRewardVideoAd(slot(AdConfig.getVideoCodeId()), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                videoClosed();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClose() {
                        videoClosed();
                    }

                    @Override
                    public void onVideoError() {
                        videoClosed();
                    }
                });
                ad.showRewardVideoAd(act);
            }
        });
    }

    // Full-screen video (working day), counted like showVideoAd.
    public void showVideoAd1() {
        if (!videoDue()) {
            videoClosed();
            return;
        }
        loadFullScreen(AdConfig.getVideoCodeId(), this::videoClosed);
    }

    // Interstitial ("new" full-screen kind); one in AdConfig.dialogAdAmount calls shows it.
    public void loadDialogAdNew() {
        // The counter is read before it moves. With dialogAdAmount 3 it goes 0, 1, 2, 0, so calls
        // 1 and 4 show an ad and calls 2 and 3 post ADDialogCloseEvent at once.
        boolean due = AdConfig.showDialogAdCount == 0;
        // Math.max(1, ...) keeps the modulus at least 1, so an amount of 0 or less makes every
        // call due instead of dividing by zero.
        AdConfig.showDialogAdCount = (AdConfig.showDialogAdCount + 1) % Math.max(1, AdConfig.dialogAdAmount);
        if (!due) {
            dialogClosed();
            return;
        }
        loadFullScreen(AdConfig.getDialogCodeId(), this::dialogClosed);
    }

    public void showBannerBottom(ViewGroup container) {
        loadBanner(container, AdConfig.getBannerCodeId(), 90);
    }

    public void showBannerMiddle(ViewGroup container) {
        loadBanner(container, AdConfig.getBannerCodeId_600x150(), 150);
    }

    /**
     * Shared by showVideoAd and showVideoAd1, so reward and full-screen videos count toward the
     * same cycle of AdConfig.rewardAmount calls.
     */
    private boolean videoDue() {
        boolean due = AdConfig.showVideoCount == 0;
        AdConfig.showVideoCount = (AdConfig.showVideoCount + 1) % Math.max(1, AdConfig.rewardAmount);
        return due;
    }

    private void loadFullScreen(String codeId, Runnable onClosed) {
        Activity act = activity;
        adNative().loadFullScreenVideoAd(slot(codeId), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onClosed.run();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(onClosed::run);
                ad.showFullScreenVideoAd(act);
            }
        });
    }

    // Express banner sized 600 x heightOf600 to the screen width.
    private void loadBanner(ViewGroup container, String codeId, int heightOf600) {
        // For example, a 360 dp wide screen gives a 360 x 54 dp bottom banner (90/600) and a 360 x
        // 90 dp middle banner (150/600).
        float width = UIUtils.getScreenWidthDp(container.getContext());
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId)
                .setExpressViewAcceptedSize(width, width * heightOf600 / 600).build();
        TTAdManagerHolder.get().createAdNative(container.getContext()).loadBannerExpressAd(slot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // On error the container is cleared, so no earlier banner stays on screen.
                        container.removeAllViews();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty result leaves whatever the container already shows.
                        if (ads == null || ads.isEmpty()) return;
                        // Only the first ad is used, and old views are removed before it is added,
                        // so the container holds one banner.
                        container.removeAllViews();
                        container.addView(ads.get(0).getExpressAdView());
                        ads.get(0).render();
                    }
                });
    }

    private TTAdNative adNative() {
        return TTAdManagerHolder.get().createAdNative(activity);
    }

    private AdSlot slot(String codeId) {
        return new AdSlot.Builder().setCodeId(codeId).build();
    }

    private void videoClosed() {
        EventBus.getDefault().post(new ADCloseEvent());
    }

    private void dialogClosed() {
        EventBus.getDefault().post(new ADDialogCloseEvent());
    }
}
