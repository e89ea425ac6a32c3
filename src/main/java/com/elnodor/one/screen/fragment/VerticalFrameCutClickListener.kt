package com.elnodor.one.screen.fragment

import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.elnodor.one.screen.R
import com.elnodor.one.screen.util.Utils

/**
 * On click, slides the bottom bar out and the frame-cut panel in, strips padding and background
 * from the splicing strip, and shows the left and right cut-frame images beside it. Frame
 * positions are stored on the fragment in leftCutX and rightCutX. The positioning block runs only
 * while either value is still zero, so later clicks keep the x already set on the images.
 */
internal class VerticalFrameCutClickListener(val fragment: VerticalFragment) :View.OnClickListener{
    override fun onClick(v: View) {
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(fragment.mActivity, R.anim.down_out))
        fragment.requireView().findViewById<RelativeLayout>(R.id.rl_splicing_frame_cut).visibility = View.VISIBLE
        fragment.requireView().findViewById<RelativeLayout>(R.id.rl_splicing_frame_cut).startAnimation(AnimationUtils.loadAnimation(fragment.mActivity, R.anim.down_in))
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(0, 0, 0, 0)
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(Color.TRANSPARENT)
        fragment.requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).visibility = View.VISIBLE
        fragment.requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).visibility = View.VISIBLE
        // Place the cut frames once the layout has been measured
        if (fragment.leftCutX == 0F || fragment.rightCutX == 0F) {
            // 6dp in pixels: how far each frame reaches past the strip's left and right edges.
            val cutFrameW = Utils.dp2px(fragment.mActivity, 6F)
            // Posting delays the math until after layout, when x and width are real values.
            // Example: strip x=100, width=540, frame width 20, cutFrameW 18 gives left 82 and
            // right 640-20+18 = 638.
            fragment.requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).post {
                fragment.leftCutX = fragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing).x.minus(cutFrameW)
                fragment.rightCutX = (fragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing).x + fragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing).width)
                    .minus(fragment.requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).width) + cutFrameW
                fragment.requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x = fragment.leftCutX
                fragment.requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x = fragment.rightCutX
            }

        }
    }
}
