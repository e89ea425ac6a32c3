/*
 * A screen that shows audio items in a vertical list, lets the user record, delete, rename and
 * play each one through TPActivity, and shows a small banner at the bottom. init() builds the
 * adapter before anything else touches it. The saved audios arrive later through a MediaUtils
 * callback and replace the list. A RecordEvent delivered on the main thread adds each new
 * recording to the top of the same adapter.
 */
package com.elnodor.one.screen.activity

import android.Manifest
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.entity.MediaModel
import com.elnodor.one.screen.entity.RecordEvent
import com.elnodor.one.screen.util.MediaUtils
import com.elnodor.one.screen.util.MyPermissionsUtils
import com.elnodor.one.screen.view.RecordDialog
import com.elnodor.one.screen.view.RenameDialog
import kotlinx.android.synthetic.main.activity_audio_tp.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AudioTPActivity : AdActivity() {

    /**
     * Assigned only in initAdapter(), so any use before init() has called it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listAdapter: BaseQuickAdapter<MediaModel, BaseViewHolder>

    override fun init() {
        topBar.setTitle("\u97f3\u9891\u6295\u5c4f")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // This must run before loadAudios and before any RecordEvent arrives, because both write
        // to listAdapter.
        initAdapter()

        MediaUtils.loadAudios(mActivity,object :MediaUtils.LoadMediaCallback{
            override fun callback(list: ArrayList<MediaModel>) {
                // setNewInstance swaps in the loaded list as the adapter's data instead of
                // appending to it.
                listAdapter.setNewInstance(list)
            }
        })

        iv_add.setOnClickListener {
            MyPermissionsUtils.requestPermissionsTurn(mActivity,object :MyPermissionsUtils.HavePermissionListener{
                override fun havePermission() {
                    // The record dialog opens only from the havePermission callback, after both
                    // permissions below are granted.
                    XPopup.Builder(mContext)
                        .isDestroyOnDismiss(true)
                        .enableDrag(false).asCustom(
                            RecordDialog(mContext),

                        ).show()
                }
            },Manifest.permission.RECORD_AUDIO,Manifest.permission.MANAGE_EXTERNAL_STORAGE)

        }

        showSecondPage_SmallBanner(bannerView)
    }

    private fun initAdapter() {
        listAdapter =
            object : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_audio,null) {
                override fun convert(holder: BaseViewHolder, item: MediaModel) {
                    holder.setText(R.id.tv_name,item.name)
                    holder.setText(R.id.tv_duration,item.duration)

                    holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                        // The position is read when the click happens, so it stays correct after
                        // rows are inserted at index 0 or removed above this one.
                        val position = holder.adapterPosition
                        removeAt(position)
                    }

                    holder.getView<ImageView>(R.id.iv_tp).setOnClickListener {
                        tp(item)
                    }

                    holder.getView<ImageView>(R.id.iv_rename).setOnClickListener {

                        // The name is split at its last dot, so "a.b.mp3" gives "a.b" to edit and
                        // keeps "mp3" as the suffix.
                        val name = item.name.substringBeforeLast(".")
                        val suffix = item.name.substringAfterLast(".")

                        RenameDialog(mActivity,name,object : RenameDialog.OnClickBottomListener {
                            override fun onPositiveClick(name: String) {
                                item.name = "$name.$suffix"
                                // setData replaces the row at the holder's current position so the
                                // new name is shown.
                                setData(holder.adapterPosition,item)
                            }

                        }).show()
                    }

                }
            }

        recycler_view.adapter = listAdapter
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.setHasFixedSize(true)
    }

    /**
     * ThreadMode.MAIN delivers this event on the main thread, so the adapter and RecyclerView can
     * be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: RecordEvent) {
        val model = MediaModel()
        model.name = event.name
        model.path = event.path
        model.duration = event.duration
        listAdapter.addData(0,model)
        // The newest recording sits at index 0, and scrolling there keeps it in view.
        recycler_view.scrollToPosition(0)
    }

    fun tp(model: MediaModel) {
        // Anko puts the model in the intent extras under "MODEL" and the int 3 under "TYPE". It
        // accepts only value types that extras support.
        startActivity<TPActivity>("MODEL" to model ,"TYPE" to 3)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_audio_tp
    }
}
