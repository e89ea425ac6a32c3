package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.toupin.lib.screening.bean.DeviceInfo;
import com.toupin.lib.screening.bean.MediaInfo;
import com.toupin.lib.screening.listener.DLNAControlCallback;
import com.toupin.tv.StandInTv;

import org.fourthline.cling.model.action.ActionInvocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CastingCoreTest {

    /** Records what a player action answered. */
    static class Answer implements DLNAControlCallback {
        volatile Boolean success;
        volatile int errorCode;

        @Override
        public void onSuccess(ActionInvocation invocation) {
            success = true;
        }

        @Override
        public void onReceived(ActionInvocation invocation, Object... extra) {
        }

        @Override
        public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            success = false;
        }
    }

    @Test
    public void findsTvsConnectsAndCastsAPicture() throws Exception {
        StandInTv[] tvs = TestSupport.startTvs("Living room", "Bedroom");
        App app = App.getContext();
        app.initDLNAManager();
        TestSupport.idleUntil(() -> app.deviceInfoList.size() == 2);
        DeviceInfo bedroom = app.deviceInfoList.get(0).getName().equals("Bedroom")
                ? app.deviceInfoList.get(0) : app.deviceInfoList.get(1);
        app.setDeviceInfo(bedroom);
        assertTrue(app.isConnected);

        File picture = TestSupport.png(new File(app.getImgPath(), "cast.png"), 64, 48);
        MediaInfo info = new MediaInfo();
        info.setUri(picture.getAbsolutePath());
        info.setMediaName("cast.png");
        info.setMediaType(MediaInfo.TYPE_IMAGE);
        app.dLNAPlayer.setDataSource(info);
        Answer answer = new Answer();
        app.dLNAPlayer.start(answer);
        TestSupport.idleUntil(() -> answer.success != null);

        assertTrue(answer.success);
        assertEquals("PLAYING", tvs[1].getState());
        assertEquals(picture.length(), tvs[1].getFetchedBytes());
        assertEquals("", tvs[0].getUri());
        TestSupport.stop(tvs);
    }

    @Test
    public void anUnreachableTvFails() throws Exception {
        StandInTv[] tvs = TestSupport.startTvs("Kitchen");
        App app = App.getContext();
        app.initDLNAManager();
        TestSupport.idleUntil(() -> app.deviceInfoList.size() == 1);
        app.setDeviceInfo(app.deviceInfoList.get(0));
        TestSupport.stop(tvs);

        Answer answer = new Answer();
        app.dLNAPlayer.play(answer);
        TestSupport.idleUntil(() -> answer.success != null);
        assertEquals(false, answer.success);
    }
}
