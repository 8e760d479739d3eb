/*
 * A row of a grouped list; each subclass says whether it is a group header or an item.
 */
package com.pelrelio.widget.adapter;

/**
 * 分组列表的一行：分组头（Group）或组内的项（Item）
 */
public abstract class ListItem {
    public enum ItemType {
        Item, Group
    }

    public abstract ItemType getItemType();
}
