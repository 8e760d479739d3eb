/*
 * Drop-down adapter for saved accounts. mAccounts is the full list, and mShown is the filtered
 * view that getCount, getItem and getView read. The filter rebuilds mShown from mAccounts by
 * case-insensitive prefix, and publishResults swaps it in and refreshes the rows. A delete tap
 * reports the account's index in the full list, not the row it is shown on.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存账号的下拉列表；每行可删除，输入时按前缀过滤，过滤条件为空时列出全部
 */
public class AccountAdapter extends BaseAdapter implements Filterable {
    public final Context mContext;
    public final List<String> mAccounts;
    public List<String> mShown;
    public final OnDeleteClickListener mDeleteListener;

    public interface OnDeleteClickListener {
        void onDeleteClick(View v, int position);
    }

    public AccountAdapter(Context context, List<String> accounts, OnDeleteClickListener listener) {
        mContext = context;
        mAccounts = accounts;
        // mShown starts as a copy that holds every account, so all rows show before any filtering.
        mShown = new ArrayList<>(accounts);
        mDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public String getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, parent, false);
        }
        final String account = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_account)).setText(account);
        // The handler is set again on each bind, so a recycled row reports the account it now
        // shows. For example, with accounts [a1, b1, b2] filtered by "b", row 0 shows b1 and
        // reports index 1. If names are duplicated, indexOf gives the first match.
        convertView.findViewById(R.id.iv_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回调的位置是账号在完整列表中的位置
                mDeleteListener.onDeleteClick(v, mAccounts.indexOf(account));
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                List<String> list = new ArrayList<>();
                for (String account : mAccounts) {
                    // A null prefix keeps every account. Both sides are lowercased, so the prefix
                    // "Ab" matches "abc1".
                    if (prefix == null || account.toLowerCase().startsWith(prefix.toString().toLowerCase())) {
                        list.add(account);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list as a whole; filtering never changes mAccounts.
                mShown = (List<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The account string itself is what gets written into the input field when a row
                // is picked.
                return (String) resultValue;
            }
        };
    }
}
