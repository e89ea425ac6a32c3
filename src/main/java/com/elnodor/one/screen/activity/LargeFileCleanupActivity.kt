/*
 * Scans external storage for files of at least 20 MB and lists them with checkboxes so the checked
 * ones can be deleted. init sets up the adapter and requests all-files storage access. A grant,
 * either right away or on return from the system settings through turnSystemPermissionBack, starts
 * loadFile. loadFile fills largeFiles on a worker thread through the recursive readFolder, then
 * hands the list to the adapter on the UI thread. Deleting requires a non-empty selection and goes
 * through showVideoAd; adCloseCallBack then asks for confirmation and deletes. After each load or
 * delete, isEmpty syncs the empty view and both buttons.
 */
package com.elnodor.one.screen.activity

import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.LargeFileAdapter
import com.elnodor.one.screen.entity.LargeFileModel
import com.elnodor.one.screen.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File

class LargeFileCleanupActivity : AdActivity() {
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).run {
            setTitle("文件管理")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        // The adapter starts with an empty list and is filled later by loadFile. The listener
        // mirrors the adapter's all-checked state onto the select-all control's selection and
        // swaps its top icon between dagou and budagou.
        adapter = LargeFileAdapter(ArrayList()).setListener(object : LargeFileAdapter.Listener {
            override fun onCheckChange(isAllCheck: Boolean) {
                findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isSelected = isAllCheck
                if (findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isSelected){
                    findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).setCompoundDrawables(null,changeBtnTop(R.mipmap.dagou),null,null)
                }else{
                    findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).setCompoundDrawables(null,changeBtnTop(R.mipmap.budagou),null,null)
                }
            }
        })

        findViewById<RecyclerView>(R.id.recycler_large_file).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_large_file).adapter = adapter

        // A partial grant (all false) and a denial both go to noPermission, so no scan runs
        // without full all-files access.
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String?>?, all: Boolean) {
                    if (all) {
                        loadFile()
                    } else {
                        noPermission()
                    }
                }

                override fun onDenied(permissions: MutableList<String?>?, never: Boolean) {
                    noPermission()
                }
            })

        showSecondPage_SmallBanner(findViewById(R.id.bannerView))
    }

    /**
     * Shows the empty view with a message and a button that opens the system settings page for
     * all-files access.
     */
    private fun noPermission() {
        findViewById<QMUIEmptyView>(R.id.empty_large_file).show(false,
            "未授予访问存储权限，无法访问本地存储！",
            "",
            "去授权",
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    XXPermissions.startPermissionActivity(
                        this@LargeFileCleanupActivity, Permission.MANAGE_EXTERNAL_STORAGE
                    )
                }
            })
    }

    /**
     * Called on return from the settings page; it scans only if access is now granted, otherwise
     * the no-permission view stays up.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadFile()
        }
    }

    /**
     * The same instance is passed to the adapter through setNewInstance. readFolder appends to it
     * from the worker thread.
     */
    private val largeFiles: MutableList<LargeFileModel> = ArrayList()
    private fun loadFile() {
        // Cleared before each scan so that a rescan, such as after a later grant, does not list
        // files twice.
        largeFiles.clear()
        Thread {
            val file = Environment.getExternalStorageDirectory()
            readFolder(file) //探测文件

            // Adapter and view changes must happen on the main thread, so the result is posted
            // back only after the whole tree has been walked.
            this@LargeFileCleanupActivity.runOnUiThread {
                adapter.setNewInstance(largeFiles)
                isEmpty()
            }
        }.start()
    }

    /**
     * Enables select-all and delete only when rows exist; otherwise it shows the "no large files"
     * message and disables both.
     */
    fun isEmpty() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.empty_large_file).hide()
            findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isEnabled = true
            findViewById<QMUIAlphaImageButton>(R.id.qib_delete).isEnabled = true
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_large_file).show(
                false,
                "暂无可清理的大文件",
                null, null, null
            )
            findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isEnabled = false
            findViewById<QMUIAlphaImageButton>(R.id.qib_delete).isEnabled = false
        }
    }

    /**
     * Walks depth-first. It returns at once when list() gives null (not a directory or not
     * readable) or an empty array.
     */
    fun readFolder(file: File) {
        val fs = file.list()
        if (fs == null || fs.isEmpty()) {
            return
        }
        for (f in fs) {
            val currentFile = File(file.absolutePath, f)

            // Hidden or dot-named entries are skipped whole, so nothing inside a hidden directory
            // is scanned.
            if (currentFile.isHidden) {
                continue
            }

            if (f.startsWith(".")) {
                continue
            }

            if (currentFile.isDirectory) {
                readFolder(currentFile)
            } else {
                val length = currentFile.length()
                // 20 * 1024 * 1024 = 20,971,520 bytes. A file of exactly that length is listed,
                // but one a single byte shorter is not. The size string is formatted by FileUtils
                // and is for display only.
                if (length >= 20 * 1024 * 1024) {
                    val largeFile = LargeFileModel()
                    largeFile.name = f
                    largeFile.path = currentFile.absolutePath
                    largeFile.size = FileUtils.convertFileSize(length)
                    largeFiles.add(largeFile)
                }
            }
        }
    }

    lateinit var adapter: LargeFileAdapter
    /**
     * Handles both the select-all control and the delete button by comparing v with each view.
     * Select-all flips its own selected state, then checks or unchecks every row and shows the
     * quanxuan1 or quanxuan icon.
     */
    fun onBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaTextView>(R.id.qtv_all_check)){
            findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isSelected =  !findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isSelected
            if (findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isSelected){
                adapter.allCheck(true)
                findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).setCompoundDrawables(null,changeBtnTop(R.mipmap.quanxuan1),null,null)
            }else{
                adapter.allCheck(false)
                findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).setCompoundDrawables(null,changeBtnTop(R.mipmap.quanxuan),null,null)
            }
        }
        if (v == findViewById<QMUIAlphaImageButton>(R.id.qib_delete)) {
            // With nothing checked, the user gets a tip and no ad or dialog is shown.
            if (adapter.checkModels.isNotEmpty()){
                showVideoAd()
            }else{
                showNormalTip(findViewById(R.id.topBar),"未选择文件！")
            }
        }
    }

    override fun adCloseCallBack() {
        // Posting to the top bar puts the dialog on the UI thread. The count in the message is
        // read when the dialog is built.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            QMUIDialog.MessageDialogBuilder(this@LargeFileCleanupActivity)
                .setMessage("确定删除这${adapter.checkModels.size}个文件吗？")
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }.addAction("确定") { dialog, index ->
                    dialog.dismiss()
                    showLoadingC("正在删除...")
                    Thread {
                        // Each file is deleted on the worker thread, and its row removal is posted
                        // to the UI thread one at a time. The selection is cleared after the loop.
                        val delModels = adapter.checkModels
                        for (delModel in delModels) {
                            FileUtils.delFile(delModel.path)
                            this@LargeFileCleanupActivity.runOnUiThread {
                                adapter.remove(delModel)
                            }
                        }
                        adapter.checkModels.clear()

                        // Posted last, after all the per-row removals, so isEmpty sees the final
                        // item count. Select-all is reset to unselected with the quanxuan icon.
                        this@LargeFileCleanupActivity.runOnUiThread {
                            hideLoading()
                            showSuccessTip(findViewById(R.id.topBar),"删除成功~")
                            findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).isSelected = false
                            findViewById<QMUIAlphaTextView>(R.id.qtv_all_check).setCompoundDrawables(null,changeBtnTop(R.mipmap.quanxuan),null,null)
                            isEmpty()
                        }
                    }.start()
                }.show()
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set here to its minimum
     * size; without them the icon would draw with zero size. Returns null when no drawable is
     * loaded.
     */
    fun changeBtnTop(  drawableRes: Int): Drawable? {
        var drawable: Drawable?
        drawable = ContextCompat.getDrawable(this,  drawableRes )
        if (drawable != null) {
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
        }
        return drawable
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_large_file_cleanup
    }
}
