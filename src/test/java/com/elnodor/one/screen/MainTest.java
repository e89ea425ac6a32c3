package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elnodor.one.screen.activity.AudioTPActivity;
import com.elnodor.one.screen.activity.DrawActivity;
import com.elnodor.one.screen.activity.LargeFileCleanupActivity;
import com.elnodor.one.screen.activity.PickerMediaActivity;
import com.elnodor.one.screen.activity.WebInputActivity;
import com.elnodor.one.screen.ad.AdActivity;
import com.elnodor.one.screen.ad.AdConfig;
import com.elnodor.one.screen.entity.PickerMediaParameter;
import com.elnodor.one.screen.fragment.CreationFragment;
import com.elnodor.one.screen.fragment.HomeFragment;
import com.google.android.material.tabs.TabLayout;
import com.toupin.tv.StandInTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The view of the tab page of the given type, once the ViewPager2 has made it. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // A one-element array lets the lambda pass the view out, since a lambda can't assign a
        // local variable.
        View[] found = new View[1];
        TestSupport.idleUntil(() -> {
            // ViewPager2 makes its fragments lazily, so every poll scans the current fragments
            // again until one of the type has a view.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void homeShowsTheNetworkAndConnectsToTheTvAfterTheAd() throws Exception {
        App app = App.getContext();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home-5G");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // These fields are static, so the test sets them itself rather than relying on what an
        // earlier test left behind.
        AdConfig.adDisable = false; // ads on and the first video ad due, as the app starts
        AdConfig.showVideoCount = 0;
        StandInTv[] tvs = TestSupport.startTvs("Living room TV");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View home = page(main, HomeFragment.class);
            assertEquals("当前网络：Home-5G", ((TextView) home.findViewById(R.id.tv_network_name)).getText().toString());

            for (int button : new int[]{R.id.iv_image, R.id.iv_video}) {
                // Clearing the toasts first ensures the wait below can only be met by a toast
                // raised by this click.
                ShadowToast.reset();
                home.findViewById(button).performClick();
                TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null
                        && TestSupport.findText(ShadowToast.getLatestToast().getView(), "请先连接设备") != null);
            }
            // Neither cast button may have started a screen while no TV is connected.
            assertNull(shadowOf(main).getNextStartedActivity());

            ShadowEnvironment.addExternalDir("sdcard");
            // The storage dir and permissions are in place before the connect click, so the flow
            // under test runs with them held.
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
            home.findViewById(R.id.iv_connect).performClick();
            // curVideoClass naming HomeFragment shows that the click asked for the video ad on
            // behalf of the home page.
            assertEquals(HomeFragment.class.getName(), AdActivity.curVideoClass); // the video ad is asked for
            // The wait needs both the dialog shown and row 0 bound, because the list fills in only
            // after discovery finds the TV.
            TestSupport.idleUntil(() -> main.deviceListDialog != null && main.deviceListDialog.isShow()
                    && ((RecyclerView) main.deviceListDialog.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0) != null);
            View item = ((RecyclerView) main.deviceListDialog.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Living room TV", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
            item.performClick();
            assertTrue(app.isConnected);
            assertEquals("Living room TV", app.deviceInfo.getName());
            // Picking a row must both connect and close the dialog.
            assertFalse(main.deviceListDialog.isShow());

            home.findViewById(R.id.iv_folder).performClick();
            TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent off the queue, so a later check would see
            // only newer starts.
            assertEquals(LargeFileCleanupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TestSupport.stop(tvs);
        }
    }

    @Test
    public void creationButtonsOpenTheirScreens() throws Exception {
        StandInTv[] tvs = TestSupport.startTvs("Bedroom TV");
        try {
            App app = App.getContext();
            // Discovery is started and awaited before the screen is built, so one TV is already
            // selected when the creation buttons are clicked.
            app.initDLNAManager();
            TestSupport.idleUntil(() -> app.deviceInfoList.size() == 1);
            app.setDeviceInfo(app.deviceInfoList.get(0));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabLayout tabs = main.findViewById(R.id.tab_layout);
            assertEquals("首页", tabs.getTabAt(0).getText().toString());
            assertEquals("创作", tabs.getTabAt(1).getText().toString());
            tabs.getTabAt(1).select();
            // Selecting tab 1 must move the pager to page 1, which holds CreationFragment.
            assertEquals(1, ((ViewPager2) main.findViewById(R.id.view_pager2)).getCurrentItem());
            View creation = page(main, CreationFragment.class);

            // buttons, screens and pickerCodes are parallel arrays indexed together; for example i
            // = 3 clicks iv_pj and expects PickerMediaActivity with request code 3.
            int[] buttons = {R.id.iv_image, R.id.iv_video, R.id.iv_audio, R.id.iv_pj, R.id.iv_ht, R.id.iv_wy};
            Class<?>[] screens = {PickerMediaActivity.class, PickerMediaActivity.class, AudioTPActivity.class,
                    PickerMediaActivity.class, DrawActivity.class, WebInputActivity.class};
            // A code of 0 marks a screen started without picker options, so its extra is not
            // checked.
            int[] pickerCodes = {1, 2, 0, 3, 0, 0}; // image, video and splicing results go to their own screens
            for (int i = 0; i < buttons.length; i++) {
                creation.findViewById(buttons[i]).performClick();
                // Taking each intent off the queue ensures the next iteration only sees the
                // activity its own click started.
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), intent.getComponent().getClassName());
                if (pickerCodes[i] != 0) {
                    PickerMediaParameter asked = intent.getParcelableExtra("PickerMediaOptions");
                    assertEquals(pickerCodes[i], asked.getRequestCode());
                }
            }
        } finally {
            TestSupport.stop(tvs);
        }
    }
}
