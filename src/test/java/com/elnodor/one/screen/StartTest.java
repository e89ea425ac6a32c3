/*
 * Drives the first-run privacy flow of StartActivity under Robolectric: the dialog it shows, what
 * declining and agreeing do on later launches, and the two links inside the dialog's text.
 * ScriptLog takes over WebView's evaluateJavascript so that every script a page runs is kept in
 * one static list, which the link test clears before each page finish and then compares. start
 * resets the dialog record before each launch, so privacyDialog only sees that launch's dialog.
 * The first test's three launches depend on each other, because the agreement given in the second
 * must still hold in the third.
 */
package com.elnodor.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnodor.one.screen.activity.LauncherActivity;
import com.elnodor.one.screen.activity.PrivacyActivity;
import com.elnodor.one.screen.activity.StartActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ScriptLog.class)
public class StartTest {

    /** Robolectric's WebView keeps only the last script: this one keeps them all. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView and outlives each test. Callers clear it before
         * the run they check.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the base shadow still handles the call as usual.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private static Activity start() {
        // Clears dialogs from earlier launches, so privacyDialog cannot return one left over from
        // a previous start.
        ShadowDialog.reset();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as absent, so null means no dialog is showing for this launch.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstRunAsksUntilAgreedThenSkipsTheDialog() {
        Activity first = start();
        // Declining finishes the activity without starting anything else.
        privacyDialog().findViewById(R.id.negtive).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        Activity second = start();
        // Agreeing finishes the activity and hands off to LauncherActivity.
        privacyDialog().findViewById(R.id.positive).performClick();
        assertTrue(second.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // The agreement is remembered from the second launch, so no dialog appears and the handoff
        // happens straight away.
        Activity third = start();
        assertNull(privacyDialog());
        assertTrue(third.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOpenAgreementAndPolicyWithNamesFilledIn() throws Exception {
        Activity start = start();
        TextView message = privacyDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        String[] titles = {"用户协议", "隐私政策"};
        String[] pages = {"user_agreement.html", "privacy_policy.html"};
        for (int i = 0; i < 2; i++) {
            // indexOf finds the opening bracket, and +1 steps onto the title's first character,
            // which the clickable span covers. A missing title gives indexOf -1, so at becomes 0.
            int at = text.toString().indexOf("《" + titles[i] + "》") + 1;
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
            Intent intent = shadowOf(start).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());

            // The recorded intent is replayed into a real PrivacyActivity to check what it shows.
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(titles[i], ((QMUITopBarLayout) page.findViewById(R.id.topBar)).getTopBar().getTitle().toString());
            WebView web = page.findViewById(R.id.webView);
            assertSame(web, page.webView); // bound by its ViewBinding
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Clearing here drops scripts left by earlier pages, so only this page's finish is
            // compared.
            ScriptLog.scripts.clear();
            // The finish hook is called by hand because the shadowed WebView loads nothing itself.
            // The activity's client then runs its scripts.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            // Exactly two scripts, in this order: the company name first, then the product word.
            assertEquals(Arrays.asList("setCompany('艾诺多科技有限公司')", "textModify('投屏')"), ScriptLog.scripts);
            // Checks that the bundled asset defines both functions the scripts call.
            try (InputStream in = page.getAssets().open(pages[i])) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html.contains("function setCompany(") && html.contains("function textModify("));
            }
        }
    }
}
