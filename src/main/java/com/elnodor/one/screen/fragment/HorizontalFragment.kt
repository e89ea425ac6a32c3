/*
 * Lays a list of MediaModel items side by side in a horizontal scroll view and lets the user add a
 * coloured border or crop every picture to the same vertical band. On setup it clears the strip
 * and hands loading to a HorizontalSplicingLoader on a background thread. It then wires two bottom
 * panels: a crop panel with two draggable handles, and a border panel with a radio group and a
 * colour list. Each panel swaps with the main bottom bar by re-anchoring the scroll view's bottom
 * constraint and playing slide animations. The crop limits topCutY and bottomCutY are shared by
 * the handle listeners and refreshImages, which turns handle positions into fractions of each
 * bitmap's height.
 */
package com.elnodor.one.screen.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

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

import java.util.ArrayList

/**
 * 水平拼图
 */
class HorizontalFragment() : AdFragment() {
    /**
     * Read lazily from the arguments under MODEL_LIST; the !! throws if the fragment has no such
     * entry, so every instance needs the list constructor or equivalent arguments.
     */
    val list: ArrayList<MediaModel> by lazy { requireArguments().getParcelableArrayList<MediaModel>("MODEL_LIST")!! }

    /**
     * Stores the list in the arguments bundle rather than a field, so an instance the framework
     * recreates through the no-argument constructor still finds it through the lazy list property.
     */
    constructor(list: ArrayList<MediaModel>) : this() {
        arguments = Bundle().apply { putParcelableArrayList("MODEL_LIST", list) }
    }

    /**
     * Assigned in initFrame, which runs after initFrameCut; the crop-cancel handler registered
     * there reads it only when clicked, by which time it is set.
     */
    internal lateinit var frameColorAdapter: FrameColorAdapter
    /**
     * Limits for the two crop handles in the handles' own y coordinates; the drag listeners clamp
     * to them, refreshImages measures against them, and then sets both back to 0.
     */
    var topCutY = 0f            // 裁剪线位置 只有上下
    var bottomCutY = 0f


    override fun getLayoutId(): Int {
        return R.layout.fragment_horizontal
    }

    override fun initKotlinWidget() {
        initSplicing()  // 拼图初始化
        initFrameCut()  // 边框裁剪初始化
        initFrame()     // 边框样式初始化

        // 最小宽度为屏幕宽度
        requireView().findViewById<RelativeLayout>(R.id.rl_splicing).post(object : Runnable {
            // Posting defers this until after layout; the splicing container is then never
            // narrower than the screen, even when the images are few or narrow.
            override fun run() {
                requireView().findViewById<RelativeLayout>(R.id.rl_splicing).minimumWidth =
                    Utils.getScreenWidth(mActivity)
            }
        })
    }

    /**
     * 初始化拼图
     */
    private fun initSplicing()    {
        // Clears earlier image views so a repeated call does not stack a second strip before the
        // loader fills it again.
        requireView().findViewById<LinearLayout>(R.id.ll_splicing).removeAllViews()
        showLoading("")
        // The loader receives the fragment itself and runs on a plain new thread; showLoading is
        // called on the UI thread and is not undone in this method.
        Thread(HorizontalSplicingLoader(this)).start()
    }

    /**
     * 初始化裁剪
     */
    private fun initFrameCut() {
        // Shared across the listener's events: set on ACTION_DOWN and only read on each
        // ACTION_MOVE.
        var lastTopY = 0f
        requireView().findViewById<ImageView>(R.id.iv_frame_cut_top)
            .setOnTouchListener(object : OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    val y = event.y
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        lastTopY = event.y
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        // event.y is relative to the handle, which moves with the finger, so y
                        // minus the grab point is the distance moved since the last event while
                        // lastTopY stays fixed. Example: grabbed at 10, next event at 40, a handle
                        // at 200 moves to 230.
                        var offsetY = y - lastTopY
                        // Clamp: the handle may not rise above topCutY, and may not sink so far
                        // that its lower edge passes the bottom handle, so its y is at most the
                        // bottom handle's y minus this handle's height.
                        if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y
                            + offsetY < topCutY
                        ) {
                            requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y =
                                topCutY
                        } else if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y
                            + offsetY > requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y
                            - requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).height
                        ) {
                            requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y =
                                requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y - requireView().findViewById<ImageView>(
                                    R.id.iv_frame_cut_top
                                ).height
                        } else {
                            requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y =
                                requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y + offsetY
                        }
                    }
                    // Consuming every event keeps the gesture coming to this handle; returning
                    // false on ACTION_DOWN would mean no MOVE events arrive.
                    return true
                }
            })

        var lastBottomY = 0f
        requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom)
                .setOnTouchListener(object : OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        val y = event.y
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            lastBottomY = event.y
                        } else if (event.action == MotionEvent.ACTION_MOVE) {
                            var offsetY = y - lastBottomY
                            // Mirror of the top handle: not below bottomCutY and not above the top
                            // handle's lower edge (its y plus its height), so the handles can
                            // touch but never overlap.
                            if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y + offsetY > bottomCutY) {
                                requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y =
                                    bottomCutY
                            } else if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y + offsetY
                                < requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y + requireView().findViewById<ImageView>(
                                    R.id.iv_frame_cut_top
                                ).height
                            ) {
                                requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y =
                                    requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y + requireView().findViewById<ImageView>(
                                        R.id.iv_frame_cut_top
                                    ).height
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y =
                                    requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y + offsetY
                            }
                        }
                        return true
                    }
                })

        // The crop button's behaviour lives in HorizontalFrameCutClickListener, which receives
        // this fragment.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut)
            .setOnClickListener(HorizontalFrameCutClickListener(this))
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut_cancel)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Closing the crop panel: slide it out, re-anchor the scroll view above the
                    // main bottom bar so it takes the freed space, then slide the main bar back
                    // in.
                    outAnim(requireView().findViewById<RelativeLayout>(R.id.rl_splicing_frame_cut))
                    val layoutParams =
                        this@HorizontalFragment.requireView()
                            .findViewById<HorizontalScrollView>(R.id.hsv_splicing)
                            .layoutParams as ConstraintLayout.LayoutParams
                    // The constraint change takes effect only when the params are assigned back to
                    // the view, which the next statement does.
                    layoutParams.bottomToTop = R.id.rl_splicing_bottom
                    this@HorizontalFragment.requireView()
                            .findViewById<HorizontalScrollView>(R.id.hsv_splicing).layoutParams =
                        layoutParams
                    this@HorizontalFragment.requireView()
                            .findViewById<LinearLayout>(R.id.ll_splicing_bottom).startAnimation(
                            AnimationUtils.loadAnimation(
                                mActivity, R.anim.down_in
                            )
                        )
                    // Hiding the handles leaves their y unchanged, and refreshImages still reads
                    // those positions after this handler runs from the confirm button.
                    this@HorizontalFragment.requireView()
                            .findViewById<ImageView>(R.id.iv_frame_cut_top).visibility = View.GONE
                    this@HorizontalFragment.requireView()
                            .findViewById<ImageView>(R.id.iv_frame_cut_bottom)
                            .visibility = View.GONE
                    // 恢复边框
                    if (requireView().findViewById<RadioButton>(R.id.rb_frame1).isChecked) {
                        // Same padding and background as the rg_frame listener applies for each
                        // option: none, 5 dp or 10 dp in the selected colour.
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                            .setPadding(0, 0, 0, 0)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                            .setBackgroundColor(Color.TRANSPARENT)
                    } else if (requireView().findViewById<RadioButton>(R.id.rb_frame2).isChecked) {
                        val frame = Utils.dp2px(mActivity, 5f)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                            .setPadding(frame, frame, frame, frame)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                            .setBackgroundColor(frameColorAdapter.check)
                    } else if (requireView().findViewById<RadioButton>(R.id.rb_frame3).isChecked) {
                        val frame = Utils.dp2px(mActivity, 10f)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                            .setPadding(frame, frame, frame, frame)
                        requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                            .setBackgroundColor(frameColorAdapter.check)
                    }
                }
            })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut_sure)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Closes the panel first and then crops; the order works because closing only
                    // hides the handles and keeps their positions.
                    requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cut_cancel)
                        .callOnClick()
                    refreshImages()
                }
            })

    }

    /**
     * 更新image
     */
    private fun refreshImages() {
        // Nothing to do while both handles still sit on their limits; topCutY and bottomCutY then
        // stay as they are.
        if (requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y == topCutY &&
            requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y == bottomCutY) {
            return
        }
        val cutLength = bottomCutY - topCutY
        // Handle offsets become fractions of the crop range. Example: topCutY 100 and bottomCutY
        // 600 give cutLength 500; a top handle at 150 gives top 0.1, a bottom handle at 500 gives
        // bottom 0.2.
        val top = (requireView().findViewById<ImageView>(R.id.iv_frame_cut_top).y - topCutY) / cutLength
        val bottom = (bottomCutY - requireView().findViewById<ImageView>(R.id.iv_frame_cut_bottom).y) / cutLength
        try {
            val ll_splicing = requireView().findViewById<LinearLayout>(R.id.ll_splicing)
            for (i in 0 until ll_splicing.childCount) {
                // Each child is cast to ImageView and its drawable to BitmapDrawable; a failed
                // cast or a createBitmap error lands in the catch and ends the loop, with earlier
                // images already cropped.
                val childView = requireView().findViewById<LinearLayout>(R.id.ll_splicing).getChildAt(i) as ImageView
                val sourceBitmap = (childView.drawable as BitmapDrawable).bitmap
                // The same fractions apply to each bitmap's own height: for 1000 px, startY is 100
                // and cutHeight is 1000 - 100 - 200 = 700, at full width.
                val startY = (sourceBitmap.height * top).toInt()
                val cutHeight = (sourceBitmap.height - startY - (sourceBitmap.height * bottom)).toInt()
                val bitmap = Bitmap.createBitmap(sourceBitmap, 0, startY, sourceBitmap.width, cutHeight)
                childView.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reset after every attempt that got past the early return, including one that threw.
        topCutY = 0f
        bottomCutY = 0f
    }

    private fun initFrame() {
        // The adapter takes its palette from getColor.
        frameColorAdapter = FrameColorAdapter(getColor())
        frameColorAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // A colour pick applies at once, except under the first option (no border), where
                // the background stays transparent; choosing a border later reads the colour back
                // from frameColorAdapter.check.
                frameColorAdapter.updateCheck(position)
                if (!requireView().findViewById<RadioButton>(R.id.rb_frame1).isChecked) {
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                        .setBackgroundColor(frameColorAdapter.getItem(position))
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_frame_color).layoutManager =
            LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_frame_color).adapter =
            frameColorAdapter
        (requireView().findViewById<RecyclerView>(R.id.recycler_frame_color).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Opening the border panel mirrors closing: slide the main bar out, show the
                    // panel, anchor the scroll view above it, slide the panel in.
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing_bottom)
                        .startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_out))
                    requireView().findViewById<LinearLayout>(R.id.ll_splicing_frame).visibility =
                        View.VISIBLE

                    val layoutParams =
                        requireView().findViewById<HorizontalScrollView>(R.id.hsv_splicing)
                            .layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToTop = R.id.rl_splicing_frame
                    requireView().findViewById<HorizontalScrollView>(R.id.hsv_splicing).layoutParams =
                        layoutParams

                    requireView().findViewById<LinearLayout>(R.id.ll_splicing_frame)
                        .startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_in))
                }
            })
        requireView().findViewById<RadioGroup>(R.id.rg_frame)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Each option sets padding on ll_splicing so its background colour shows as a
                    // border of 0, 5 or 10 dp around the images.
                    when (checkedId) {
                        R.id.rb_frame1 -> {
                            requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                                .setPadding(0, 0, 0, 0)
                            requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                                .setBackgroundColor(Color.TRANSPARENT)
                        }
                        R.id.rb_frame2 -> {
                            val frame = Utils.dp2px(mActivity, 5f)
                            requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(
                                frame, frame, frame, frame
                            )
                            requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                                .setBackgroundColor(frameColorAdapter.check)
                        }
                        R.id.rb_frame3 -> {
                            val frame = Utils.dp2px(mActivity, 10f)
                            requireView().findViewById<LinearLayout>(R.id.ll_splicing).setPadding(
                                frame, frame, frame, frame
                            )
                            requireView().findViewById<LinearLayout>(R.id.ll_splicing)
                                .setBackgroundColor(frameColorAdapter.check)
                        }
                    }
                }
            })
        // Nothing is restored here: border choices apply as soon as they are made, so closing only
        // slides the panel away and re-anchors the scroll view.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cancel).setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View?) {
                    outAnim(this@HorizontalFragment.requireView().findViewById<LinearLayout>(R.id.ll_splicing_frame))
                    val layoutParams =
                        this@HorizontalFragment.requireView()
                            .findViewById<HorizontalScrollView>(R.id.hsv_splicing).layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomToTop = R.id.rl_splicing_bottom
                    this@HorizontalFragment.requireView()
                        .findViewById<HorizontalScrollView>(R.id.hsv_splicing).layoutParams =
                        layoutParams
                    this@HorizontalFragment.requireView()
                            .findViewById<LinearLayout>(R.id.ll_splicing_bottom).startAnimation(
                            AnimationUtils.loadAnimation(
                                mActivity, R.anim.down_in
                            )
                        )
                }
            })
        // Confirm shares the cancel path, since the choices are already in effect.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_sure)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_frame_cancel)
                        .callOnClick()
                }
            })
    }

    /**
     * Plays the slide-out animation; what happens to the view when it ends is left to
     * HideOnAnimationEndListener.
     */
    private fun outAnim(view: View) {
        val outAnim = AnimationUtils.loadAnimation(mActivity, R.anim.down_out)
        outAnim.setAnimationListener(HideOnAnimationEndListener(view))
        view.startAnimation(outAnim)
    }

    /**
     * Sixteen fixed swatches, white and black first, built as a new list on each call.
     */
    private fun getColor(): ArrayList<Int> {
        return arrayListOf(
            Color.WHITE,
            Color.BLACK,
            Color.parseColor("#44D7B6"),
            Color.parseColor("#FA6400"),
            Color.parseColor("#F7B500"),
            Color.parseColor("#F71100"),
            Color.parseColor("#0091FF"),
            Color.parseColor("#6236FF"),
            Color.parseColor("#B620E0"),
            Color.parseColor("#2035E0"),
            Color.parseColor("#44FF00"),
            Color.parseColor("#3ECAF7"),
            Color.parseColor("#3EF7CB"),
            Color.parseColor("#FAC400"),
            Color.parseColor("#F0FA00"),
            Color.parseColor("#0089FA")
        )
    }


    /**
     * Gives code outside the fragment the image strip; requireView throws if called while the
     * fragment has no view.
     */
    fun getLlSplicing(): View {
        return requireView().findViewById<LinearLayout>(R.id.ll_splicing)
    }

}
