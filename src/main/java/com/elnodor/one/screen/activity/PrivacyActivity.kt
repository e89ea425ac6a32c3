/*
 * Shows one of three bundled HTML documents (privacy policy, user agreement, or purchase notes) in
 * a web view, chosen by an int extra that showRule puts into the launching intent. After each page
 * finishes loading, it calls the JavaScript functions setCompany and textModify with the company
 * and app names from string resources, so the HTML asset must define those functions.
 */
package com.elnodor.one.screen.activity

import android.content.Context
import android.webkit.WebView
import butterknife.BindView
import com.elnodor.one.screen.R
import com.elnodor.one.screen.base.BaseActivity
import com.elnodor.one.screen.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

/**
 * Intent extra key shared by showRule, which writes it, and init, which reads it.
 */
private const val EXTRA_CATEGORY = "type"

class PrivacyActivity : BaseActivity() {

    @BindView(R.id.webView)
    @JvmField
    var webView: WebView? = null

    @BindView(R.id.topBar)
    @JvmField
    var topBar: QMUITopBarLayout? = null

    /**
     * Accepted values for the type extra passed to showRule.
     */
    companion object {
        const val ShowPolicy = 0//显示隐私政策
        const val ShowUserAgreement = 1//显示用户协议
        const val VIPRULE = 2//显示购买须知

        @JvmStatic
        fun showRule(context: Context?, type: Int) {
            // A null context makes the call do nothing.
            if (context == null) {
                return
            }
            context.startActivity<PrivacyActivity>(
                    EXTRA_CATEGORY to type
            )
        }
    }


    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A missing extra defaults to the privacy policy.
        val type = intent.getIntExtra(EXTRA_CATEGORY, ShowPolicy)
        // The listener is registered before loadUrl, so the first load already triggers the
        // injection; the empty callbacks discard the script results.
        findViewById<ProgressWebView>(R.id.webView).setOnPageFinishedListener {

            findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                    "setCompany('${getString(R.string.companyname)}')"
            ) {
            }
            findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                    "textModify('${getString(R.string.app_name)}')"
            ) {
            }
        }
        when (type) {
            ShowPolicy -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("隐私政策")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
            }
            ShowUserAgreement -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
            VIPRULE -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("购买须知")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }

    }


    override fun getContentViewId(): Int {
        return R.layout.activity_privacy
    }
}
