/*
 * Shows a list of media items as images stacked in one vertical container, and lets the user crop
 * every image sideways or wrap the stack in a coloured frame. The list comes in through the
 * fragment arguments. initKotlinWidget clears the container, shows a loading state and starts
 * VerticalSplicingLoader on a new thread. It then wires two bottom panels. In the cut panel, two
 * draggable handles move between leftCutX and rightCutX, and confirming crops every image by how
 * far each handle moved in. In the frame panel, a radio group sets the padding and a colour list
 * sets the background, both applied to the container as soon as they are chosen.
 */
package com.elnodor.one.screen.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdFragment
import com.elnodor.one.screen.adapter.FrameColorAdapter
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.util.Utils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class VerticalFragment() : AdFragment() {
    /**
     * Read lazily from the arguments under "MODEL_LIST", so it can be used once the fragment is
     * created by either constructor. The !! throws if the fragment was built without that key.
     */
    internal val list: ArrayList<MediaModel> by lazy { requireArguments().getParcelableArrayList<MediaModel>("MODEL_LIST")!! }
    /**
     * Left limit of the left cut handle and zero point for crop fractions. refreshImages sets it
     * and rightCutX back to 0 after each crop.
     */
    internal var leftCutX = 0f
    internal var rightCutX = 0f
    internal lateinit var frameColorAdapter: FrameColorAdapter
    /**
     * Stores the list in the arguments rather than a field, so a fragment later rebuilt through
     * the no-argument constructor still finds it.
     */
    constructor(list: ArrayList<MediaModel>) : this() {
        arguments = Bundle().apply { putParcelableArrayList("MODEL_LIST", list) }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_vertical;
    }

    override fun initKotlinWidget() {
        initSplicing()
        initFrameCut()
        initFrame()
        // Posted so it runs after the view is laid out, giving the splicing area at least half the
        // screen height however few images load.
        requireView().findViewById<RelativeLayout>(R.id.rl_splicing).post(object : Runnable{
            override fun run() {
                requireView().findViewById<RelativeLayout>(R.id.rl_splicing).minimumHeight = Utils.getScreenHeight(mActivity) / 2
            }
        })


    }

    private fun initSplicing() {
        requireView().findViewById<LinearLayout>(R.id.ll_splicing).removeAllViews();
        showLoading("")
        Thread(VerticalSplicingLoader(this)).start();
    }

    private fun initFrameCut() {
        requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).setOnTouchListener(object : View.OnTouchListener{
            // Finger x inside the handle at ACTION_DOWN. It is not updated on move: the handle
            // follows the finger, so the finger's x inside the view minus this value is the step
            // still to apply.
            var lastLeftX = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val x = event!!.getX();
                if (event.getAction() === MotionEvent.ACTION_DOWN) {
                    lastLeftX = event.x
                } else if (event.action === MotionEvent.ACTION_MOVE) {
                    val dx = x - lastLeftX
                    // Clamps the left handle between leftCutX and one handle width left of the
                    // right handle. For example, with leftCutX 0, right handle at 500 and width
                    // 40, the left handle stays in 0..460.
                    if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x + dx < leftCutX) {
                        requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x = leftCutX
                    } else if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x + dx > requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x - requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).width) {
                        requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x = requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x - requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).width
                    }else{
                        requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x = requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x + dx
                    }
                }
                // Returns true for every event, including ACTION_DOWN, so the later ACTION_MOVE
                // events of the gesture keep reaching this listener.
                return true;
            }


        })
        requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).setOnTouchListener(object : View.OnTouchListener{
            var lastRightX = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val x = event!!.getX();
                if (event.getAction() === MotionEvent.ACTION_DOWN) {
                    lastRightX = event.x
                } else if (event.action === MotionEvent.ACTION_MOVE) {
                    val dx = x - lastRightX
                    // Mirror of the left handle: kept at or below rightCutX and at least one
                    // left-handle width right of the left handle, so the two never overlap.
                    if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x + dx > rightCutX) {
                        requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x = rightCutX
                    } else if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x + dx < requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x + requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).width) {
                        requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x = requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x + requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).width
                    }else{
                        requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x = requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x + dx
                    }
                }
                return true;
            }


        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut).setOnClickListener(VerticalFrameCutClickListener(this))
        // Closes the cut panel, brings the bottom bar back and hides both handles. It then
        // re-applies the padding and background of the checked frame option, with the same values
        // as the rg_frame listener.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                outAnim(requireView().findViewById<RelativeLayout>(R.id.rl_splicing_frame_cut))
                requireView().findViewById<LinearLayout>(R.id.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_in))
                requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).visibility = View.GONE
                if (requireView().findViewById<RadioButton>(R.id.rb_frame1).isChecked) {
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(0,0,0,0)
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(Color.TRANSPARENT)
                }else if (requireView().findViewById<RadioButton>(R.id.rb_frame2).isChecked){
                    val dpPadding = Utils.dp2px(mActivity, 5f)
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(dpPadding,dpPadding,dpPadding,dpPadding)
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(frameColorAdapter.check)
                }else if (requireView().findViewById<RadioButton>(R.id.rb_frame3).isChecked){
                    val dpPadding = Utils.dp2px(mActivity, 10f)
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(dpPadding,dpPadding,dpPadding,dpPadding)
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(frameColorAdapter.check)
                }

            }

        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut_sure).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Runs the cancel path first, which only hides the handles and keeps their x, so
                // refreshImages can still read the final positions.
                requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut_cancel).callOnClick()
                refreshImages()
            }

        })
    }

    // Crops every spliced image by the fractions the cut handles moved in from the edges.
    private fun refreshImages() {
        // Both handles still on their limits means nothing was cut, so the bitmaps are left as
        // they are.
        if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x == leftCutX && requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x == rightCutX){
            return
        }
        // Turns handle offsets into fractions of the track. With leftCutX 100, rightCutX 600, left
        // handle at 150 and right handle at 550, the total is 500 and both fractions are 0.1. A
        // 1000-px-wide bitmap then gives left 100 and cutWidth 800.
        val totalProgress = rightCutX - leftCutX
        val leftProgress = (requireView().findViewById<ImageView>(R.id.iv_frame_cut_left).x - leftCutX) / totalProgress
        val rightProgress = (rightCutX - requireView().findViewById<ImageView>(R.id.iv_frame_cut_right).x) / totalProgress
        try {
            for (i in 0..requireView().findViewById<LinearLayout>(R.id.ll_splicing).childCount - 1){
                val imageView = requireView().findViewById<LinearLayout>(R.id.ll_splicing).getChildAt(i) as ImageView
                // Crops the bitmap currently shown, so a second confirm cuts into the already
                // cropped image and the crops add up.
                val bitmapDrawable = imageView.drawable as BitmapDrawable
                val bitmap = bitmapDrawable.bitmap
                val left = (bitmap.width * leftProgress).toInt()
                val cutWidth = (bitmap.width - left - bitmap.width * rightProgress).toInt()
                val splitBitmap = Bitmap.createBitmap(
                    bitmap,
                    left,
                    0,
                    cutWidth,
                    bitmap.height
                )
                imageView.setImageBitmap(splitBitmap)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Runs whether or not the loop finished.
        leftCutX = 0f
        rightCutX = 0f

    }

    private fun initFrame() {
        // The adapter's check value is used as the frame colour by the radio listener and the
        // cut-cancel path, so it must exist before those handlers fire.
        frameColorAdapter = FrameColorAdapter(getColor())
        frameColorAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                frameColorAdapter.updateCheck(position)
                // With rb_frame1 (no frame) checked, choosing a colour only moves the selection.
                // The colour is applied later when a framed option is picked.
                if (!requireView().findViewById<RadioButton>(R.id.rb_frame1).isChecked) {
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(frameColorAdapter.getItem(position)!!)
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.recycler_frame_color).layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_frame_color).adapter = frameColorAdapter
        (requireView().findViewById<RecyclerView>(R.id.recycler_frame_color).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                requireView().findViewById<LinearLayout>(R.id.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_out))
                requireView().findViewById<LinearLayout>(R.id.ll_splicing_frame).visibility = View.VISIBLE
                val layoutParams: ConstraintLayout.LayoutParams =
                    requireView().findViewById<ScrollView>(R.id.sv_splicing).layoutParams as ConstraintLayout.LayoutParams
                // Re-anchors the scroll view's bottom to the frame panel, so the panel sits below
                // the images instead of covering them. ib_frame_cancel anchors it back to the
                // bottom bar.
                layoutParams.bottomToTop = R.id.ll_splicing_frame
                requireView().findViewById<ScrollView>(R.id.sv_splicing).setLayoutParams(layoutParams)
                requireView().findViewById<LinearLayout>(R.id.ll_splicing_frame).startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_in))
            }

        })
        requireView().findViewById<RadioGroup>(R.id.rg_frame).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(radioGroup: RadioGroup?, itemId: Int) {
                // rb_frame1 removes padding and background. rb_frame2 and rb_frame3 set 5 dp and
                // 10 dp of padding on every side, filled with the selected colour.
                when (itemId) {
                    R.id.rb_frame1 -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(0,0,0,0)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(Color.TRANSPARENT)
                    }
                    R.id.rb_frame2 -> {
                        val dpPadding = Utils.dp2px(mActivity, 5f)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(dpPadding,dpPadding,dpPadding,dpPadding)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(frameColorAdapter.check)
                    }
                    R.id.rb_frame3 -> {
                        val dpPadding = Utils.dp2px(mActivity, 10f)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(dpPadding,dpPadding,dpPadding,dpPadding)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing).setBackgroundColor(frameColorAdapter.check)
                    }
                }
            }

        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                outAnim(requireView().findViewById<LinearLayout>(R.id.ll_splicing_frame))
                val layoutParams: ConstraintLayout.LayoutParams =
                    requireView().findViewById<ScrollView>(R.id.sv_splicing).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomToTop = R.id.ll_splicing_bottom
                requireView().findViewById<ScrollView>(R.id.sv_splicing).setLayoutParams(layoutParams)
                requireView().findViewById<LinearLayout>(R.id.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_in))
            }

        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_sure).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Padding and colour are already applied as they are chosen, so confirming only
                // needs to close the panel the same way cancel does.
                requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cancel).callOnClick()
            }

        })
    }

    /**
     * Plays the down_out animation on the view and passes the view to HideOnAnimationEndListener
     * for the animation's end. Both cancel handlers use it to close their panels.
     */
    private fun outAnim(view: View) {
        val hideAnim = AnimationUtils.loadAnimation(mActivity, R.anim.down_out)
        hideAnim.setAnimationListener(HideOnAnimationEndListener(view))
        view.startAnimation(hideAnim)
    }

    /**
     * Fixed palette of 16 colours. The list order is the order of the horizontal list, and
     * positions from item clicks index into it.
     */
    private fun getColor(): ArrayList<Int>{
        val colors = ArrayList<Int>()
        colors.add(Color.WHITE)
        colors.add(Color.BLACK)
        colors.add(Color.parseColor("#44D7B6"))
        colors.add(Color.parseColor("#FA6400"))
        colors.add(Color.parseColor("#F7B500"))
        colors.add(Color.parseColor("#F71100"))
        colors.add(Color.parseColor("#0091FF"))
        colors.add(Color.parseColor("#6236FF"))
        colors.add(Color.parseColor("#B620E0"))
        colors.add(Color.parseColor("#2035E0"))
        colors.add(Color.parseColor("#44FF00"))
        colors.add(Color.parseColor("#3ECAF7"))
        colors.add(Color.parseColor("#3EF7CB"))
        colors.add(Color.parseColor("#FAC400"))
        colors.add(Color.parseColor("#F0FA00"))
        colors.add(Color.parseColor("#0089FA"))
        return colors
    }

    /**
     * Returns the image container by id each time it is called, so it needs the fragment's view to
     * exist.
     */
    fun getLlSplicing(): View {
        return requireView().findViewById<LinearLayout>(R.id.ll_splicing)
    }

}
