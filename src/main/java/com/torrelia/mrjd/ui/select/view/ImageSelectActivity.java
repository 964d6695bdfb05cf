/*
 * Lets the user pick up to maxSelect images from the device's image collection in a three-column
 * grid and returns their paths in the order picked. start launches the screen with the limit, and
 * its callback turns the result into onSelected or onCancel. initData reads the limit and fills
 * allImages from queryImages; each cell tap goes from the adapter to onImageClick, which updates
 * selectImages and redraws that cell. The adapter holds the same two lists, so changes made here
 * show after a notify call. The confirm button returns selectImages as the result.
 */
package com.torrelia.mrjd.ui.select.view;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrelia.mrjd.R;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

/**
 * 选择图片：相册图片按时间倒序排成三列，点选后按点选顺序返回路径
 */
public final class ImageSelectActivity extends BaseActivity {

    /**
     * Keys shared by start, which writes the limit and reads the result, and by the screen, which
     * reads the limit and writes the result.
     */
    private static final String MAX_SELECT_EXTRA = "maxSelect";
    private static final String IMAGES_EXTRA = "images";

    /** 选择一张图片 */
    public static void start(BaseActivity activity, OnImageSelectListener listener) {
        // Single-pick form: the limit is 1.
        start(activity, 1, listener);
    }

    /** 最多选择 maxSelect 张图片 */
    public static void start(BaseActivity activity, int maxSelect, OnImageSelectListener listener) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra(MAX_SELECT_EXTRA, maxSelect);
        // With a null listener the result is dropped; any result other than OK with a non-empty
        // list, including back, ends in onCancel.
        activity.startActivityForResult(intent, (resultCode, data) -> {
            if (listener == null) {
                return;
            }
            ArrayList<String> list = data == null ? null : data.getStringArrayListExtra(IMAGES_EXTRA);
            if (resultCode == RESULT_OK && list != null && !list.isEmpty()) {
                listener.onSelected(list);
            } else {
                listener.onCancel();
            }
        });
    }

    /** 最多可选数量 */
    private int maxSelect;
    /** 相册里的全部图片 */
    private final ArrayList<String> allImages = new ArrayList<>();
    /** 已选图片，按点选顺序 */
    private final ArrayList<String> selectImages = new ArrayList<>();
    /**
     * initData notifies this adapter, so initView must have created it first.
     */
    private ImageSelectAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.image_select_activity;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv_image_select_list);
        // Three columns, matching the width divided by 3 in onCreateViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets these list objects themselves, not copies, so changes here only need a
        // notify call.
        adapter = new ImageSelectAdapter(allImages, selectImages, this::onImageClick);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // start always puts the limit; a limit of 0 or less lets nothing be picked, since size >=
        // maxSelect holds at once.
        maxSelect = getIntent().getIntExtra(MAX_SELECT_EXTRA, 1);
        // Queried once; images added later don't appear until the screen is opened again.
        allImages.addAll(queryImages());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        setOnClickListener(R.id.tv_image_select_confirm);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_image_select_confirm) {
            // Confirming with nothing picked only shows a hint, so an OK result never carries an
            // empty list.
            if (selectImages.isEmpty()) {
                toast(R.string.image_select_empty_hint);
                return;
            }
            // The result list is selectImages itself, in tap order.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGES_EXTRA, selectImages));
            finish();
        }
    }

    /** 点选或取消一张图片 */
    private void onImageClick(int position) {
        String path = allImages.get(position);
        // A tap on a picked image always unpicks it, even at the limit. With maxSelect 2 and A, B
        // picked, tapping C shows the hint, tapping A leaves [B], then tapping C gives [B, C].
        if (selectImages.contains(path)) {
            selectImages.remove(path);
        } else if (selectImages.size() >= maxSelect) {
            toast(getString(R.string.image_select_max_hint, maxSelect));
            return;
        } else {
            selectImages.add(path);
        }
        // Only the tapped cell is rebound, refreshing its check mark; other cells' marks depend
        // only on membership, not order.
        adapter.notifyItemChanged(position);
    }

    /** 相册图片路径，最新的在前；查不到时为空 */
    private List<String> queryImages() {
        List<String> images = new ArrayList<>();
        // DATA holds the file path; rows with a null or empty path are skipped.
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; query can return null, giving an empty list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return images;
            }
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (!TextUtils.isEmpty(path)) {
                    images.add(path);
                }
            }
        } catch (SecurityException e) {
            // 没有读取权限时显示空列表
        }
        // Newest first, from the DATE_ADDED DESC sort order.
        return images;
    }

    /**
     * onCancel has an empty default, so callers only need onSelected.
     */
    public interface OnImageSelectListener {

        /** 选择完成，data 按点选顺序且不为空 */
        void onSelected(List<String> data);

        /** 取消选择 */
        default void onCancel() {}
    }

    /** 图片网格的适配器 */
    private static final class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ViewHolder> {

        /**
         * The activity's own lists, read on each bind, so they must be notified after any change.
         */
        private final List<String> images;
        private final List<String> selected;
        private final OnItemClickListener listener;

        ImageSelectAdapter(List<String> images, List<String> selected, OnItemClickListener listener) {
            this.images = images;
            this.selected = selected;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_select_item, parent, false);
            // 方形格子：宽度三等分
            int size = parent.getMeasuredWidth() / 3;
            // Width is 0 before the parent is measured; then the layout's own height is kept.
            if (size > 0) {
                view.getLayoutParams().height = size;
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String path = images.get(position);
            Glide.with(holder.imageView).load(path).into(holder.imageView);
            // The check mark is shown when the path is in the selected list.
            holder.checkView.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, since the bound one can be stale after
                // changes; NO_POSITION, e.g. while the item is being removed, is ignored.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    listener.onItemClick(current);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        static final class ViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView;
            final View checkView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image_select_image);
                checkView = itemView.findViewById(R.id.iv_image_select_check);
            }
        }
    }
}
