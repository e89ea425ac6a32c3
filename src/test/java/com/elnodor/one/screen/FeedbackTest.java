/*
 * Clicking each of the three type tabs turns only that tab white on the yi background and the
 * others grey on er. Submitting text shows a toast, clears the field and finishes the activity.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.elnodor.one.screen.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void choosingATypeSwitchesTheTabsAndSubmitCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        TextView[] tabs = {activity.findViewById(R.id.yi), activity.findViewById(R.id.er), activity.findViewById(R.id.san)};
        // The order 1, 2, 0 gives each tab at least one turn as the chosen tab and at least one as
        // an unchosen tab.
        for (int chosen : new int[]{1, 2, 0}) {
            tabs[chosen].performClick();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == chosen ? Color.WHITE : Color.parseColor("#8E8E8E"), tabs[i].getCurrentTextColor());
                // getCreatedFromResId reports which resource the background was loaded from, so
                // the mipmaps are compared without comparing bitmaps.
                assertEquals(i == chosen ? R.mipmap.yi : R.mipmap.er, shadowOf(tabs[i].getBackground()).getCreatedFromResId());
            }
        }
        ((TextView) activity.findViewById(R.id.etContent)).setText("闪退");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.etContent)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
