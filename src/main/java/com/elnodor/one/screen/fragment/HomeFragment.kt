/*
 * Runs a home screen where each action button first plays a video ad and acts only after the ad
 * closes. A click stores the wanted action in clickPos and calls showVideoAd; fragmentAdClose
 * later reads clickPos, performs the action and resets it, so the click must come before the
 * close. Picture and video actions use a shared picker launcher whose callback opens the matching
 * activity. A label shows the current Wi-Fi SSID, set at setup and refreshed on each resume.
 */
package com.elnodor.one.screen.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.App
import com.elnodor.one.screen.MainActivity
import com.elnodor.one.screen.R
import com.elnodor.one.screen.activity.ImageTPActivity
import com.elnodor.one.screen.activity.LargeFileCleanupActivity
import com.elnodor.one.screen.activity.VideoTPActivity
import com.elnodor.one.screen.ad.AdFragment
import com.elnodor.one.screen.entity.PickerMediaParameter
import com.elnodor.one.screen.entity.PickerMediaResult
import com.elnodor.one.screen.util.DeviceInfoManager
import com.elnodor.one.screen.view.PickerMediaContract
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : AdFragment() {
    private var pickerMedia: ActivityResultLauncher<PickerMediaParameter>? = null

    // Action chosen before the video ad, run once the ad closes; -1 means none
    private var clickPos = -1
    override fun initKotlinWidget() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("首页")
        val tvNetworkName = requireView().findViewById<TextView>(R.id.tv_network_name)
        val layoutParams1 = tvNetworkName.layoutParams as ConstraintLayout.LayoutParams
        // Status bar height plus 8 dp in pixels, so the network label clears the status bar; e.g.
        // 72 px + 24 px at density 3 = 96 px.
        layoutParams1.topMargin =
            QMUIDisplayHelper.getStatusBarHeight(mContext) + QMUIDisplayHelper.dp2px(mContext, 8)
        // Re-assigning the params makes the view lay out again with the new margin.
        requireView().findViewById<TextView>(R.id.tv_network_name).layoutParams = layoutParams1

        requireView().findViewById<ImageView>(R.id.iv_connect)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Connect has no connection check; its ad close opens the host's connect
                    // dialog.
                    clickPos = 1
                    showVideoAd()
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_image).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Picture and video need a connected device, and the check runs before the ad,
                    // so no ad plays while disconnected.
                    if (!App.getContext().isConnected) {
                        ToastUtils.showLong("请先连接设备")
                        return
                    }
                    clickPos = 2
                    showVideoAd()
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_video).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    if (!App.getContext().isConnected) {
                        ToastUtils.showLong("请先连接设备")
                        return
                    }
                    clickPos = 3
                    showVideoAd()
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_folder)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Folder cleanup, like connect, plays its ad without the connection check.
                    clickPos = 4
                    showVideoAd()
                }
            })
        // The launcher is used only from fragmentAdClose through a safe call, so an action reached
        // while it is still null launches nothing.
        pickerMedia = registerForActivityResult(
            PickerMediaContract(),
            object : ActivityResultCallback<PickerMediaResult> {
                override fun onActivityResult(data: PickerMediaResult) {
                    // Only codes 1 (pictures) and 2 (video) are handled; each sends resultData as
                    // the MODEL_LIST extra.
                    if (data.isPicker) {
                        when (data.requestCode) {
                            1 -> {
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    ImageTPActivity::class.java,
                                    arrayOf("MODEL_LIST" to data.resultData)
                                )
                            }
                            2 -> {
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    VideoTPActivity::class.java,
                                    arrayOf("MODEL_LIST" to data.resultData)
                                )
                            }
                        }
                    }
                }
            })

        requireView().findViewById<TextView>(R.id.tv_network_name).text =
            "当前网络：" + DeviceInfoManager.getWifiSSID(mContext)
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()
        // Posting to the top bar's message queue defers the action until after the current
        // ad-close callback has returned.
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).post(object :
                Runnable {
                override fun run() {
                    if (clickPos != -1) {
                        // clickPos and request codes differ: clickPos 2 launches pictures with
                        // code 1 and clickPos 3 launches video with code 2, so the image button
                        // ends in ImageTPActivity.
                        when (clickPos) {
                            // Relies on the host being MainActivity; the cast throws
                            // ClassCastException otherwise.
                            1 -> {
                                (mActivity as MainActivity).showConnectDialog()
                            }
                            2 -> {
                                pickerMedia?.launch(
                                    PickerMediaParameter().picture().max(20).requestCode(1)
                                )
                            }
                            3 -> {
                                pickerMedia?.launch(
                                    PickerMediaParameter().video().max(1).requestCode(2)
                                )
                            }
                            4 -> {
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    LargeFileCleanupActivity::class.java,
                                    emptyArray()
                                )
                            }
                        }
                        // Reset so a later ad close not started by these buttons repeats no
                        // action.
                        clickPos = -1
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the SSID on every resume so the label follows network changes made while the
        // fragment was paused.
        requireView().findViewById<TextView>(R.id.tv_network_name).text =
            "当前网络：" + DeviceInfoManager.getWifiSSID(mContext)
    }

    /**
     * Must contain topBar, tv_network_name and the four button ids looked up in initKotlinWidget.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }
}
