/*
 * Lists the document files found on device storage and lets the user filter them by type, remove
 * entries, or tap to cast. init builds a row of type tabs and the file list, then asks for storage
 * permission, and loadData runs once it is granted. loadData walks storage on a background thread
 * with getDocument, collects matches in mFoundList, and on the UI thread moves them into
 * mDocumentList, the shared cache in ThisUtils and the list adapter. Tab clicks rebuild the shown
 * list from mDocumentList using getFileType.
 */
package com.elnodor.one.screen.activity

import android.Manifest
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.ad.AdActivity
import com.elnodor.one.screen.adapter.BaseCheckPositionAdapter
import com.elnodor.one.screen.util.MyPermissionsUtils
import com.elnodor.one.screen.util.ThisUtils
import kotlinx.android.synthetic.main.activity_file_tp.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.Locale

//文档投屏
class FileTPActivity : AdActivity() {

    /**
     * Full scan result, shown as-is under the first tab and used as the source for every filtered
     * tab. Delete clicks also remove from it, so a removed file does not come back when tabs
     * change.
     */
    val mDocumentList = ArrayList<File>()
    private val mFoundList = ArrayList<File>() // filled by the scan thread, handed to mDocumentList on the UI thread

    override fun init() {
        topBar.setTitle("文件投屏")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Must run before the permission request, because loadData's UI-thread step uses
        // listAdapter, which only initAdapter assigns.
        initAdapter()
        // loadData is started only from the granted-permission callback, so without the permission
        // the list keeps whatever the cached list held.
        MyPermissionsUtils.requestPermissionsTurn(
            mActivity, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    loadData()
                }
            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
        showSecondPage_SmallBanner(findViewById(R.id.bannerView))
    }


    private fun initAdapter() {
        // The order of these labels fixes the tab positions that the click handler below switches
        // on: 0 shows everything, and 1 to 5 map to DOC, PDF, PPT, TXT and XLS.
        val list = ArrayList<String>()
        list.add("全部")
        list.add("DOC")
        list.add("PDF")
        list.add("PPT")
        list.add("TXT")
        list.add("XLS")

        val titleAdapter =
            object : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_file_title,list) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    val textView = holder.getView<TextView>(R.id.tv_title)
                    textView.text = item
                    // Only the tab at baseCheckPosition is drawn as selected.
                    textView.isSelected = baseCheckPosition == holder.adapterPosition
                }
            }
        titleAdapter.setOnItemClickListener { adapter, view, position ->
            if (titleAdapter.updateCheckPosition(position)) {
                if (position==0){
                    listAdapter.setNewInstance(mDocumentList)
                }else{
                    // A fresh list is built on every tab click. For example, tab 3 keeps "a.ppt"
                    // and "B.PPTX", since getFileType lowercases the suffix.
                    val list = ArrayList<File>()
                    mDocumentList.forEach {
                        when (position) {
                            1 ->{
                                if (getFileType(it) == "doc" || getFileType(it) == "docx"){
                                    list.add(it)
                                }
                            }
                            2 ->{
                                if (getFileType(it) == "pdf"){
                                    list.add(it)
                                }
                            }
                            3 ->{
                                if (getFileType(it) == "ppt" || getFileType(it) == "pptx"){
                                    list.add(it)
                                }
                            }
                            4 ->{
                                if (getFileType(it) == "txt"){
                                    list.add(it)
                                }
                            }
                            5 ->{
                                if (getFileType(it) == "xls" || getFileType(it) == "xlsx"){
                                    list.add(it)
                                }
                            }
                        }
                    }
                    listAdapter.setNewInstance(list)
                }
            }

        }
        recycler_view_title.adapter = titleAdapter
        recycler_view_title.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        recycler_view_title.setHasFixedSize(true)

        // Starts with the list cached in ThisUtils from an earlier scan, so previous results show
        // before the new scan finishes.
        listAdapter =
            object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_file, ThisUtils.getDocumentList()) {
                override fun convert(holder: BaseViewHolder, item: File) {
                    // Used as the icon for any suffix that matches none of the branches below.
                    var res = R.mipmap.ic_file_icon_1
                    if (getFileType(item) == "doc" || getFileType(item) == "docx") {
                        res = R.mipmap.ic_file_icon_1
                    } else if (getFileType(item) == "pdf") {
                        res = R.mipmap.ic_file_icon_2
                    } else if (getFileType(item) == "ppt" || getFileType(item) == "pptx") {
                        res = R.mipmap.ic_file_icon_3
                    } else if (getFileType(item) == "txt") {
                        res = R.mipmap.ic_file_icon_4
                    } else if (getFileType(item) == "xls" || getFileType(item) == "xlsx") {
                        res = R.mipmap.ic_file_icon_5
                    }
                    holder.setImageResource(R.id.iv_1, res)
                    holder.setText(R.id.tv_name, item.name)
                    holder.setText(R.id.tv_size, FileUtils.getSize(item))
                    holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                        // The position is read at click time, not at bind time, because earlier
                        // removals shift the rows.
                        val adapterPosition = holder.adapterPosition
                        removeAt(adapterPosition)
                        // Only the in-memory lists change. The file on storage is not touched, and
                        // the ThisUtils cache still holds it.
                        mDocumentList.remove(item)
                    }
                    holder.getView<ImageView>(R.id.iv_tp).setOnClickListener {
                        preview(item)
                    }
                }
            }
        listAdapter.setOnItemClickListener { adapter, view, position ->
            preview(listAdapter.getItem(position))
        }
        recycler_view.adapter = listAdapter
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.setHasFixedSize(true)
    }

    /**
     * Casting is not done here. Tapping a row or the cast icon only shows a toast with the file's
     * path.
     */
    fun preview(file: File) {
        ToastUtils.showLong("文件暂时无法投屏" + file.absolutePath)
    }

    private fun loadData(){
        // The loading indicator is shown only when there is no cached result to display meanwhile.
        if (ThisUtils.getDocumentList().isEmpty()){
            showLoading("正在查找文件")
        }
        // The recursive scan runs off the main thread. Only the uiThread block touches
        // mDocumentList, the cache and the adapter.
        doAsync {
            val mRootFile = App.getContext().rootDirectory
            getDocument(mRootFile)
            uiThread {
                // Appends the scan result, so mDocumentList grows by everything found on each run
                // of loadData.
                mDocumentList.addAll(mFoundList)
                // The shared cache is replaced with the current list, so later screens start from
                // this scan.
                ThisUtils.getDocumentList().clear()
                ThisUtils.getDocumentList().addAll(mDocumentList)
                listAdapter.setNewInstance(mDocumentList)
                hideLoading()
            }
        }
    }


    /**
     * Suffixes are stored in lower case and compared after lowercasing, so "Doc.PDF" matches
     * "pdf".
     */
    private var mSuffixList: ArrayList<String> = arrayListOf(
        "txt",
        "doc",
        "docx",
        "ppt",
        "pptx",
        "pdf",
        "xls",
        "xlsx"
    )

    //遍历获取文档文件
    fun getDocument(file: File) {
        // listFiles returns null for an unreadable path or one that is not a directory, and such
        // entries are skipped.
        val files = file.listFiles()
        if (files != null) {
            for (file in files) {
                // Hidden files are skipped, and hidden directories are not descended into.
                if (file.name.startsWith(".")) continue
                if (file.isDirectory) {
                    // Recursion depth follows the folder nesting depth.
                    getDocument(file)
                } else {
                    val dotIndex = file.name.lastIndexOf(".")
                    // Names without a dot are skipped. For "a.b.PDF", dotIndex is 3 and the suffix
                    // is "pdf".
                    if (dotIndex > 0) {
                        val suffix =
                            file.name.substring(dotIndex + 1).toLowerCase(Locale.getDefault())
                        if (mSuffixList.contains(suffix)) {
                            mFoundList.add(file)
                        }
                    } else {
                        continue
                    }
                }
            }
        }
    }


    /**
     * Returns the text after the last dot in lower case: "notes.TXT" gives "txt". It returns an
     * empty string when there is no dot or the only dot is the first character, as in "README" or
     * ".txt".
     */
    fun getFileType(file: File): String {
        val dotIndex = file.name.lastIndexOf(".")
        if (dotIndex > 0) {
            return file.name.substring(dotIndex + 1).toLowerCase(Locale.getDefault())
        }
        return ""
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_file_tp
    }

    /**
     * Assigned in initAdapter. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var listAdapter: BaseQuickAdapter<File, BaseViewHolder>
}
