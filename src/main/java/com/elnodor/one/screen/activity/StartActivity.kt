/*
 * Gates the move to LauncherActivity behind PrivacyDialog: accepting opens the launcher, declining
 * closes this screen.
 */
package com.elnodor.one.screen.activity

import com.elnodor.one.screen.R
import com.elnodor.one.screen.base.BaseActivity
import com.elnodor.one.screen.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    override fun init() {
        val showPrivacy = PrivacyDialog.showPrivacy(
            this,
            object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    startActivity<LauncherActivity>()
                    finish()
                }

                override fun onNegtiveClick() {
                    // Declining closes this screen without starting the launcher.
                    finish()
                }
            })
        // When showPrivacy returns false, no dialog callback is expected, so the launcher starts
        // right away; both paths call finish so this screen drops out of the back stack.
        if (!showPrivacy) {
            startActivity<LauncherActivity>()
            finish()
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_start
}
