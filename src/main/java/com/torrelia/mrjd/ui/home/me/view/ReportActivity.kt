/*
 * Collects feedback text, an optional phone number and up to three photos, then posts them through
 * FeedbackApi. With no photos the request is sent at once; with photos, each one is uploaded first
 * and the request goes out only after every upload in the attempt has succeeded. The upload
 * results fill an array by adapter position, so the image list keeps the on-screen order. The "add
 * photo" footer is removed when the list reaches three photos and added back when a delete brings
 * it down to two. initView creates the adapter and footer that the other methods dereference with
 * !!.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.Manifest
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.RecyclerItemClick
import core.ShareListener
import com.lib.widget.layout.WrapRecyclerView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.me.FeedbackApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.select.view.ImageSelectActivity
import app.ui.adapter.SubmitPhotoAdapter
import java.util.UUID
import base.BaseActivity
import app.http.HttpClientHolder
import app.callback.HttpCallback
import oss.OssUploader

class ReportActivity : BaseActivity() {
    private var footerView: View? = null
    private var photoAdapter: SubmitPhotoAdapter? = null

    private val contentEdit: EditText? by lazy { findViewById<EditText>(R.id.et_feedback_content) }
    private val photoListView: WrapRecyclerView?  by lazy { findViewById<WrapRecyclerView>(R.id.rv_feedback) }
    private val phoneEdit: EditText?  by lazy { findViewById<EditText>(R.id.et_feedback_phone) }
    private val submitButton: TextView? by lazy { findViewById<TextView>(R.id.btn_feedback_commit) }
    
    /**
     * The check uses isEmpty, not isBlank, so content of only spaces such as "  " still passes.
     */
    private fun onCommitClick() {
        if (contentEdit!!.text.toString().isEmpty()) {
            toast("请输入反馈内容！")
            return
        }
        
        hideKeyboard(getActivity()!!.currentFocus)
        
        // The photo path ends in submitFeedback once all uploads succeed. The empty string here is
        // turned into a null image URL by submitFeedback.
        if (photoAdapter!!.count > 0) {
            uploadImages()
        } else {
            submitFeedback("")
        }
    }
    
    private fun onAddPhotoClick() {
        // The count is read before the permission prompt, so 3 - selectedCount is the number of
        // free slots. For example, with 1 photo already added the picker allows 2 more.
        val selectedCount = photoAdapter!!.count
        hideKeyboard(getActivity()!!.currentFocus)
        requestPermissions(this, "获取相册需要存储权限", object : ShareListener {
            override fun onConfirm() {
                ImageSelectActivity.start(this@ReportActivity, 3 - selectedCount, object : ImageSelectActivity.OnImageSelectListener {
                    override fun onSelected(data: List<String>) {
                        val photoList = mutableListOf<SubmitPhotoAdapter.PhotoItem>()
                        for (s in data) {
                            photoList.add(SubmitPhotoAdapter.PhotoItem(s, true))
                        }
                        postDelayed({
                            photoAdapter!!.addAll(photoList)
                            // The footer is removed only when the count reaches exactly 3, which
                            // hides the add button once the list is full.
                            if (photoAdapter!!.count == 3) {
                                photoListView!!.removeFooterView(footerView!!)
                                photoAdapter!!.notifyDataSetChanged()
                            }
                        }, 500)
                    }
                })
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    
    /**
     * When the EditText can scroll in either direction, the parent is told not to steal the
     * gesture, so dragging scrolls the text instead of the outer container. The request is
     * released on ACTION_UP. Returning false lets the EditText still handle the event itself.
     */
    private fun onContentTouch(view: View, event: MotionEvent): Boolean {
        if (contentEdit!!.canScrollVertically(1) || contentEdit!!.canScrollVertically(-1)) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }
    
    private fun submitFeedback(imageUrls: String?) {
        val textContent = contentEdit?.text.toString()
        val phone = phoneEdit?.text.toString()
        
        // 提交反馈信息
        HttpClientHolder.post(this)
            .api(
                FeedbackApi()
                    .setContent(textContent)
                    .setImgUrl(if (imageUrls.isNullOrEmpty()) null else imageUrls)
                    .setPhone(if (phone.isNotEmpty()) phone else null)
            )
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>?) {
                    toast("提交反馈成功")
                    finish()
                }
            })
    }
    
    /**
     * Counts the successful uploads of the current attempt. It is compared against the photo count
     * to decide when to submit.
     */
    private val uploadedUrls = mutableListOf<String>()
    private fun uploadImages() {
        showDialog()
        uploadedUrls.clear()
       
        // Each slot matches an adapter position. If photo 2 finishes before photo 0, the joined
        // list is still in 0, 1, 2 order.
        val mediaArray = arrayOfNulls<String>(photoAdapter!!.count)
        for (i in 0 until photoAdapter!!.count) {
            val item = photoAdapter!!.getItem(i)
            val index = i
            // 上传图片到服务器
            OssUploader.getInstance().upload(OssUploader.BUCKET_NAME, "${UUID.randomUUID()}.png", item.url, OssUploader.UPLOAD_DIR, object : OssUploader.UploadCallback {
                override fun onProgress(request: q3.y1_2?, currentSize: Long, totalSize: Long) {
                    // 不显示上传进度
                }

                override fun onSuccess(request: q3.y1_2, result: q3.z1_2?) {
                    // Success callbacks are moved onto the UI thread. As a result, the array and
                    // list writes and the count check all run one at a time there.
                    runOnUiThread {
                        mediaArray[index] = OssUploader.SCHEME + request.e() + "." + OssUploader.ENDPOINT + "/" + request.i()
                        uploadedUrls.add(OssUploader.SCHEME + request.e() + "." + OssUploader.ENDPOINT + "/" + request.i())
                        // Submit only when the number of successes in this attempt equals the
                        // photo count; each attempt clears the list before it uploads.
                        if (uploadedUrls.size == photoAdapter!!.count) {
                            // Null slots are dropped before joining, so only filled URLs go into
                            // the comma-separated value.
                            submitFeedback(joinWithComma(mediaArray.filterNotNull()))
                            // Clearing after submit resets the counter so the check cannot trigger
                            // again in this attempt.
                            uploadedUrls.clear()
                        }
                    }
                }

                override fun onFailure(request: q3.y1_2?, clientException: j3.b_2?, serviceException: j3.f_2?) {
                    // 上传出现异常
                    runOnUiThread {
                        run {
                            // A failure shows a toast and hides the progress dialog. This path
                            // never calls submitFeedback.
                            onUploadFailed()
                        }
                    }
                }
            })
        }
    }

    private fun onUploadFailed() {
        toast(R.string.upload_fail)
        hideDialog()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(getActivity()!!.currentFocus)
    }
    
    override fun getLayoutId(): Int = R.layout.report_activity

    override fun initData() {
        submitButton!!.setOnClickListener { onCommitClick() }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        photoAdapter = SubmitPhotoAdapter(this)
        photoAdapter!!.setOnItemChildClickListener(R.id.iv_photo_select_delete, object : RecyclerItemClick.OnChildClickListener {
            override fun onChildClick(recyclerView: RecyclerView?, view: View?, position: Int) {
                val photoAdapter = photoAdapter!!
                photoAdapter.removeItem(position)
                photoAdapter.notifyDataSetChanged()
                // A count of 2 right after a delete means the list had been full and the footer
                // was removed. The footer is rebuilt with its click handler. For example, 3 photos
                // minus one delete gives 2, which re-adds the footer.
                if (photoAdapter.count == 2) {
                    footerView = photoListView!!.addFooterView(R.layout.addphoto_fooder)
                    (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
                    footerView?.setOnClickListener { onAddPhotoClick() }
                }
                if (footerView != null) {
                    footerView!!.visibility = View.VISIBLE
                }
            }
        })
        photoListView!!.setAdapter(photoAdapter)
        // The initial footer is the only add-photo entry point until the list fills.
        footerView = photoListView!!.addFooterView(R.layout.addphoto_fooder)
        (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
        footerView?.setOnClickListener { onAddPhotoClick() }
        contentEdit!!.setOnTouchListener { v, ev -> onContentTouch(v, ev) }
    }
}
