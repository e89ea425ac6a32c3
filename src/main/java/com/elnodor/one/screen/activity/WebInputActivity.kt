/*
 * Screen that takes a web address and opens WebScreenshotActivity with it under the extra key
 * "url", showing a toast instead when the field is empty. Helper buttons edit the field text in
 * place, and a small banner is shown once the views are set up.
 */
package com.elnodor.one.screen.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import kotlinx.android.synthetic.main.activity_web_input.*
import org.jetbrains.anko.startActivity

class WebInputActivity : AdActivity() {
    override fun init() {
        topBar.run {
            setTitle("网页截图")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        tv_web_start.setOnClickListener {
            val text = et_web.text.toString()
            // Only an empty string is rejected; whitespace-only or malformed addresses are passed
            // on unchanged.
            if (text.isEmpty()) {
                ToastUtils.showLong("请输入网址")
            } else {
                startActivity<WebScreenshotActivity>("url" to text)
            }
        }
        showSecondPage_SmallBanner(bannerView)
    }

    fun onWebInputBtnClick(v: View) {
        when (v) {
            ib_https -> {
                val s = "https://${et_web.text}"
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            ib_http -> {
                val s = "http://${et_web.text}"
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            ib_www -> {
                val s = "${et_web.text}www."
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            ib_com -> {
                val s = "${et_web.text}.com"
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_web_input
    }
}
