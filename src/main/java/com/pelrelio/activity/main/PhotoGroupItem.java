package com.pelrelio.activity.main;

import com.pelrelio.widget.adapter.ListItem;

/**
 * One day of the album: its file count and the file that stands for it (a local or cloud video
 * when there is one, else the newest file).
 */
public class PhotoGroupItem extends ListItem {
    private final int count;
    private final String path;
    private final boolean encrypted;
    private boolean selected;

    public PhotoGroupItem(int count, String path, boolean isCloud, boolean encrypted) {
        this.count = count;
        this.path = path;
        this.encrypted = encrypted;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.Item;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
