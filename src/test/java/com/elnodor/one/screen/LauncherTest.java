/*
 * Checks how the launcher fetches its config from a local mock HTTP server and writes the reply
 * into the static AdConfig fields. Each launch starts LauncherActivity and waits until it starts
 * MainActivity and finishes. The test then reads the recorded request and the AdConfig values.
 * AdConfig state left by one launch is what lets the first test check a second request keyed by
 * the stored app id.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elnodor.one.screen.activity.LauncherActivity;
import com.elnodor.one.screen.ad.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serve() throws Exception {
        server.start();
        // The domain can only be set after start, because the URL carries the port the server was
        // bound to; this routes the launcher's config request to the mock.
        RxHttp.setDomain(server.url("/").toString());
    }

    @After
    public void resetAdConfig() throws Exception {
        server.shutdown();
        // AdConfig fields are static and the launcher overwrites them, so they are put back here;
        // otherwise the next test would start from the previous test's config.
        AdConfig.setAdAppId("YOUR_AD_APP_ID");
        AdConfig.setSplashCodeId("YOUR_SPLASH_CODE_ID");
        AdConfig.setVideoCodeId("YOUR_VIDEO_CODE_ID");
        AdConfig.setDialogCodeId("YOUR_DIALOG_CODE_ID");
        AdConfig.setBannerCodeId("YOUR_BANNER_CODE_ID");
        AdConfig.setBannerCodeId_600x150("");
        AdConfig.adDisable = false;
        AdConfig.vacation = AdConfig.VACATION_WORKING;
        AdConfig.rewardAmount = 8;
        AdConfig.dialogAdAmount = 6;
    }

    /** Starts the launcher as StartActivity does and waits until it hands over to the main screen. */
    private static void launchUntilMain() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // peek leaves the started intent queued, so the next line can still take it with
        // getNextStartedActivity.
        TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void configIsAppliedByTheChannelRules() throws Exception {
        // no app id yet: asks by package name and takes the code ids; channel huawei follows closeAd
        AdConfig.setAdAppId("1");
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"closeAd\":1,\"vacation\":1,\"obj\":{\"appName\":\"5001\","
                + "\"huawei\":\"887\",\"vivo\":\"946\",\"xiaomi\":\"947\",\"oppo\":\"948\",\"three\":\"949\",\"baidu\":\"5\"}}"));
        launchUntilMain();
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/queryConfigByKey", request.getPath());
        assertEquals("key=com.elnodor.one.screen", request.getBody().readUtf8());
        // The app id comes from appName, and the code ids take the obj values 887, 946, 947, 948
        // and 949 in the order splash, video, dialog, banner and 600x150 banner.
        assertEquals(Arrays.asList("5001", "887", "946", "947", "948", "949"), Arrays.asList(AdConfig.getAdAppId(),
                AdConfig.getSplashCodeId(), AdConfig.getVideoCodeId(), AdConfig.getDialogCodeId(),
                AdConfig.getBannerCodeId(), AdConfig.getBannerCodeId_600x150()));
        assertTrue(AdConfig.adDisable);
        // vacation 1 gives reward and dialog amounts of 4 and 5, not the 8 and 6 restored after
        // each test.
        assertEquals(Arrays.asList(1, 4, 5), Arrays.asList(AdConfig.vacation, AdConfig.rewardAmount, AdConfig.dialogAdAmount));

        // next start asks by the app id; status 0 means working-day amounts whatever the vacation, meizu overrides
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"closeAd\":0,\"vacation\":2,\"obj\":{\"status\":\"0\",\"meizu\":\"7\"}}"));
        launchUntilMain();
        // The second launch keys its request by 5001, the app id stored by the first launch, so
        // both launches must run in this one test.
        assertEquals("key=5001", server.takeRequest().getBody().readUtf8());
        assertFalse(AdConfig.adDisable);
        // Although the reply says vacation 2, the result is vacation 0 and dialog amount 8, and
        // the reward amount is 7, the extra obj value.
        assertEquals(Arrays.asList(0, 7, 8), Arrays.asList(AdConfig.vacation, AdConfig.rewardAmount, AdConfig.dialogAdAmount));
    }

    @Test
    public void failingConfigServerIsTriedThreeTimesThenMain() throws Exception {
        // Four failures are queued but only three requests are expected, so the unused fourth
        // reply shows that retrying stops; the launcher still reaches MainActivity.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setResponseCode(500));
        launchUntilMain();
        assertEquals(3, server.getRequestCount());
    }
}
