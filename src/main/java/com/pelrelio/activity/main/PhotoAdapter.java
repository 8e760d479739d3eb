/*
 * Binds the album list. Each day header shows a date key and a description. Each day row shows a
 * downscaled picture of its file, the file count and, in select mode, a check mark. Select mode is
 * a plain flag that the caller sets.
 */
package com.pelrelio.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.widget.adapter.ListItem;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;

import java.util.List;

/**
 * The album: a header per day, then the day's row with a picture of its file, the file count and,
 * in select mode, whether the day is selected.
 */
public class PhotoAdapter extends PinnedSectionAdapter<ListItem> {
    private boolean selectMode;

    public PhotoAdapter(List<ListItem> items) {
        super(items, R.layout.item_photo, R.layout.item_date_group);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void bindItem(ViewHolder holder, ListItem item) {
        PhotoGroupItem group = (PhotoGroupItem) item;
        TextView count = (TextView) holder.getView(R.id.tv_photo_count_str);
        count.setText(count.getContext().getString(R.string.total_photo_str, group.getCount()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes an eighth of each side, so a 1920x1080 file gives a 240x135
        // bitmap.
        options.inSampleSize = 8;
        // Encrypted files are not decoded; they, and files that fail to decode, get the
        // placeholder drawable.
        Bitmap picture = group.isEncrypted() ? null : BitmapFactory.decodeFile(group.getPath(), options);
        ImageView photo = (ImageView) holder.getView(R.id.iv_photo);
        // Rows are reused, so visibility and images are set on every bind.
        photo.setVisibility(View.VISIBLE);
        if (picture != null) {
            photo.setImageBitmap(picture);
        } else {
            photo.setImageResource(R.drawable.photo_video);
        }
        ImageView check = (ImageView) holder.getView(R.id.iv_check);
        // Outside select mode the check mark is removed from the layout, not just hidden.
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        check.setImageResource(group.isSelected() ? R.drawable.checked : R.drawable.nocheck);
    }

    @Override
    public void bindGroup(ViewHolder holder, ListItem item) {
        DateHeaderItem header = (DateHeaderItem) item;
        ((TextView) holder.getView(R.id.tv_group_date)).setText(header.getDateKey());
        ((TextView) holder.getView(R.id.tv_last_date)).setText(header.getDesc());
    }
}
