/*
 * Demo screen whose four buttons each launch the media picker with different parameters and a
 * request code from 1 to 4. A single launcher, built on PickerMediaContract, carries all four
 * requests, and one callback branches on the returned request code to show a tip on the top bar.
 * The launcher is registered in onAttach, which meets the Activity Result API rule that
 * registration happen before the fragment is created. Buttons are wired only later, in
 * initKotlinWidget.
 */
package com.elnodor.one.screen.fragment

import android.content.Context
import android.view.View
import android.widget.Button

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher

import com.elnodor.one.screen.R
import com.elnodor.one.screen.base.BaseFragment
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.entity.PickerMediaParameter
import com.elnodor.one.screen.view.PickerMediaContract
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class TestFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_test
    }

    /**
     * Null until onAttach runs; launches use ?. so they do nothing before registration.
     */
    private var pickerMedia:ActivityResultLauncher<PickerMediaParameter>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        pickerMedia = registerForActivityResult(PickerMediaContract(),
            ActivityResultCallback { result ->
                if (result.isPicker) {
                    when (result.requestCode) {
                        1 -> {//只选择图片、并且选择一张
                            // Reads the first item in resultData and shows its path.
                            val mediaModel: MediaModel = result.resultData.get(0)
                            showNormalTip(requireView().findViewById(R.id.topBar), mediaModel.path)
                        }
                        2 -> {//多张图片
                            // The tip reports how many items came back, in resultData.size.
                            showNormalTip(requireView().findViewById(R.id.topBar), "选择了" + result.resultData.size + "张图片")
                        }
                        3 -> {//多个视频
                            showNormalTip(requireView().findViewById(R.id.topBar), "选择了" + result.resultData.size + "个视频")
                        }
                        4 -> {//多个音频
                            showNormalTip(requireView().findViewById(R.id.topBar), "选择了" + result.resultData.size + "个音频")
                        }
                    }
                }
            })
    }

    /**
     * Each request code below must match a branch in the callback registered in onAttach, or its
     * result is silently dropped.
     */
    override fun initKotlinWidget() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(R.string.app_name)
        requireView().findViewById<Button>(R.id.btn_picker1).setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(view: View) {
                    pickerMedia?.launch(PickerMediaParameter().picture().requestCode(1))
                }
            }
        )
        requireView().findViewById<Button>(R.id.btn_picker2).setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(view: View) {
                    // Up to nine pictures; the request is built from chained PickerMediaParameter
                    // calls.
                    pickerMedia?.launch(PickerMediaParameter().picture().max(9).requestCode(2))
                }
            }
        )
        requireView().findViewById<Button>(R.id.btn_picker3).setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(view: View) {
                    pickerMedia?.launch(PickerMediaParameter().video().max(9).requestCode(3))
                }
            }
        )
        requireView().findViewById<Button>(R.id.btn_picker4).setOnClickListener(
            object :View.OnClickListener{
                override fun onClick(view: View) {
                    pickerMedia?.launch(PickerMediaParameter().audio().max(9).requestCode(4))
                }
            }
        )
    }
}
