package com.pelrelio.activity.main;

import com.pelrelio.widget.adapter.ListItem;

/**
 * The header of one day of the album: its date key (yyyy-MM-dd) and a line on its newest file.
 */
public class DateHeaderItem extends ListItem {
    private final String dateKey;
    private final String desc;

    public DateHeaderItem(String dateKey, String desc) {
        this.dateKey = dateKey;
        this.desc = desc;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.Group;
    }

    public String getDateKey() {
        return dateKey;
    }

    public String getDesc() {
        return desc;
    }
}
