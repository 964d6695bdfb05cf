/*
 * Collects feedback text, an optional phone number and up to three photos, then posts them to the
 * feedback API. initView sets up the photo adapter with a delete handler and an add-photo footer
 * that opens the image picker; picked images are appended to the adapter, and the footer is
 * dropped once three photos are present. On commit, empty content stops early. Photos are uploaded
 * through OssUploader before a single submit with their URLs, and with no photos the submit goes
 * out directly. uploadedUrls and a per-commit array carry upload progress between callbacks, and
 * both are only touched on the UI thread.
 */
package com.torrelia.mrjd.ui.home.me.view

import app.ui.adapter.SubmitPhotoAdapter
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.HttpCallback
import app.core.RecyclerItemClick
import app.http.HttpClientHolder
import base.BaseActivity
import com.lib.widget.layout.WrapRecyclerView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.me.FeedbackApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.select.view.ImageSelectActivity
import oss.OssUploader
import java.util.UUID

class FeedBackActivity : BaseActivity() {

    /**
     * Each view is looked up on first access, and lazy caches the result for later calls.
     */
    private val contentEditText: EditText? by lazy { findViewById(R.id.et_feedback_content) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_feedback) }
    private val phoneEditText: EditText? by lazy { findViewById(R.id.et_feedback_phone) }
    private val commitButton: TextView? by lazy { findViewById(R.id.btn_feedback_commit) }

    private var photoAdapter: SubmitPhotoAdapter? = null
    /**
     * Holds the current add-photo footer; it is replaced whenever a new footer is added and is the
     * one removed when the photo count reaches three.
     */
    private var footerView: View? = null
    /**
     * Counts finished uploads so submission waits for all of them. Cleared when a commit starts
     * uploading, so it counts from zero even after a failed attempt.
     */
    private val uploadedUrls = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.feed_back_activity
    }

    override fun initListener() {
        commitButton!!.setOnClickListener(::onCommitClick)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        photoAdapter = SubmitPhotoAdapter(this).apply {
            setOnItemChildClickListener(R.id.iv_photo_select_delete, object : RecyclerItemClick.OnChildClickListener {
                override fun onChildClick(rv: RecyclerView?, clickedView: View?, position: Int) {
                    photoAdapter!!.removeItem(position)
                    photoAdapter!!.notifyDataSetChanged()
                    // A count of exactly 2 after a delete means the list held 3 and the footer had
                    // been removed, so a fresh footer is added; e.g. deleting from 3 photos leaves
                    // 2 and restores it, while deleting from 2 leaves 1 and reuses the existing
                    // footer.
                    if (photoAdapter!!.count == 2) {
                        footerView = recyclerView!!.addFooterView(R.layout.addphoto_fooder)
                        (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
                        footerView?.setOnClickListener(::onSelectImageClick)
                    }
                    // Runs for every delete, whether or not a new footer was just added.
                    footerView?.visibility = View.VISIBLE
                }
            })
        }
        recyclerView!!.adapter = photoAdapter
        // The list starts empty, so the add-photo footer is present from the first layout.
        footerView = recyclerView!!.addFooterView(R.layout.addphoto_fooder)
        (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
        footerView?.setOnClickListener(::onSelectImageClick)
        contentEditText!!.setOnTouchListener(::onContentTouch)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(getActivity()!!.currentFocus)
    }

    private fun onCommitClick(view: View?) {
        if (TextUtils.isEmpty(contentEditText!!.text.toString())) {
            toast("请输入反馈内容！")
            return
        }
        // Hides the keyboard before either path, so it is closed while uploading or submitting.
        hideKeyboard(getActivity()!!.currentFocus)
        if (photoAdapter!!.count > 0) {
            uploadImages()
        } else {
            submitFeedback("")
        }
    }

    private fun onSelectImageClick(view: View?) {
        pickImages(photoAdapter!!.count)
    }

    /**
     * Returning false leaves the EditText to handle the event itself, such as cursor placement and
     * its own scrolling.
     */
    private fun onContentTouch(view: View, event: MotionEvent): Boolean {
        // Let the content field scroll inside the page while it still has text to scroll
        if (contentEditText!!.canScrollVertically(1) || contentEditText!!.canScrollVertically(-1)) {
            // Stops the parent from taking over the gesture while the field can scroll in either
            // direction; the block is lifted again on ACTION_UP.
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    private fun pickImages(existCount: Int) {
        hideKeyboard(getActivity()!!.currentFocus)
        // At most three photos in total
        ImageSelectActivity.start(this, 3 - existCount,
            object : ImageSelectActivity.OnImageSelectListener {

                override fun onSelected(data: MutableList<String>) {
                    val items = ArrayList<SubmitPhotoAdapter.PhotoItem>()
                    val size = data.size
                    for (i in 0 until size) {
                        items.add(SubmitPhotoAdapter.PhotoItem(data[i], true))
                    }
                    // The adapter update runs 500 ms after selection rather than inside the
                    // callback.
                    postDelayed({
                        photoAdapter!!.addAll(items)
                        // Only an exact count of 3 removes the footer, matching the 3 - existCount
                        // limit passed to the picker.
                        if (photoAdapter!!.count == 3) {
                            recyclerView!!.removeFooterView(footerView!!)
                            photoAdapter!!.notifyDataSetChanged()
                        }
                    }, 500)
                }
            })
    }

    private fun submitFeedback(imageUrls: String) {
        val content = contentEditText?.text.toString()
        val phone = phoneEditText?.text.toString()
        val isPhoneEmpty = TextUtils.isEmpty(phone)
        HttpClientHolder.post(this).api(FeedbackApi()
                .setContent(content)
                .setImgUrl(if (TextUtils.isEmpty(imageUrls)) null else imageUrls)
                .setPhone(if (!isPhoneEmpty) phone else null))
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>?) {
                    toast("提交反馈成功")
                    finish()
                }
            })
    }

    // Uploads every selected image and submits the feedback once all of them are uploaded
    private fun uploadImages() {
        showDialog()
        uploadedUrls.clear()
        // Slots are indexed by adapter position, so the joined string keeps list order even when
        // uploads finish out of order; e.g. if photo 2 finishes before photo 0, the result is
        // still 0,1,2.
        val urls = arrayOfNulls<String>(photoAdapter!!.count)
        val count = photoAdapter!!.count
        for (i in 0 until count) {
            val localPath = photoAdapter!!.getItem(i).url
            // Each upload gets a random UUID name with a .png suffix.
            OssUploader.getInstance().upload(OssUploader.BUCKET_NAME, UUID.randomUUID().toString() + ".png", localPath, OssUploader.UPLOAD_DIR, object : OssUploader.UploadCallback {
                override fun onSuccess(request: q3.y1_2, result: q3.z1_2?) {
                    // Runs on the UI thread, so the list, the array and the submit are changed one
                    // callback at a time.
                    runOnUiThread {
                        urls[i] = OssUploader.SCHEME + request.e() + "." + OssUploader.ENDPOINT + "/" + request.i()
                        uploadedUrls.add(OssUploader.SCHEME + request.e() + "." + OssUploader.ENDPOINT + "/" + request.i())
                        // Submits once the finished count equals the adapter count, e.g. the third
                        // success of three photos.
                        if (uploadedUrls.size == photoAdapter!!.count) {
                            submitFeedback(joinWithComma(urls.filterNotNull()))
                            uploadedUrls.clear()
                        }
                    }
                }

                override fun onFailure(request: q3.y1_2?, clientException: j3.b_2?, serviceException: j3.f_2?) {
                    runOnUiThread {
                        // Shows the failure toast and closes the progress dialog opened by
                        // uploadImages.
                        toast(R.string.upload_fail)
                        hideDialog()
                    }
                }

                override fun onProgress(request: q3.y1_2?, currentSize: Long, totalSize: Long) {}
            })
        }
    }
}
