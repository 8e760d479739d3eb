/*
 * Binds device rows and sends row taps to a single OnDeviceActionListener. It also tracks which
 * row view currently shows which position: itemViews maps each position to its last bound view. A
 * recycled view is removed from its old position before it is stored under the new one, so each
 * view sits under at most one position.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.CameraItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Device rows: name and online state; a tap plays the device, the settings and unbind buttons
 * report through OnDeviceActionListener. The share mark shows on the account's own devices. The
 * adapter keeps its own copy of the list, changed only by setDevices.
 */
public class DeviceListAdapter extends BaseAdapter {
    public interface OnDeviceActionListener {
        void onPlay(CameraItem item, int viewMode);

        void onSettings(CameraItem item);

        void onUnbind(int cameraId);
    }

    private final Context context;
    private final boolean isLocal;
    private final List<CameraItem> devices = new ArrayList<>();
    /**
     * Keyed by position; a given view appears under only one position at a time.
     */
    private final SparseArray<View> itemViews = new SparseArray<>();
    private OnDeviceActionListener listener;

    public DeviceListAdapter(Context context, List<CameraItem> devices, boolean isLocal) {
        this.context = context;
        this.isLocal = isLocal;
        // The rows work from a copy, so later changes to the caller's list show only after
        // setDevices.
        this.devices.addAll(devices);
    }

    public void setOnDeviceActionListener(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    public void setDevices(List<CameraItem> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * The row view last bound to this position, or null.
     */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public CameraItem getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        // For example, a view shown at position 0 is reused for position 7. Its entry at 0 is
        // removed and it is stored at 7, so getItemView(0) returns null until position 0 is bound
        // again.
        int old = itemViews.indexOfValue(convertView);
        if (old >= 0) {
            itemViews.removeAt(old);
        }
        itemViews.put(position, convertView);
        final CameraItem item = devices.get(position);
        ((TextView) convertView.findViewById(R.id.tv_dev_name)).setText(item.getDevice().getmName());
        ((TextView) convertView.findViewById(R.id.tv_dev_state)).setText(item.isOnline() ? R.string.online : R.string.offline);
        // The share mark needs a non-local account and owner type 0. INVISIBLE keeps the mark's
        // space in the row, while the unbind button below is GONE for local accounts.
        convertView.findViewById(R.id.dev_share).setVisibility(
                !isLocal && item.getDevice().getmOwnerType() == 0 ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.tv_dev_unbind).setVisibility(isLocal ? View.GONE : View.VISIBLE);
        // The click handlers are replaced on each bind, so a recycled view acts on the item it now
        // shows. They call the listener without a null check, so setOnDeviceActionListener must
        // run before rows are tapped. Play always passes view mode 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlay(item, 0);
            }
        });
        convertView.findViewById(R.id.tv_dev_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettings(item);
            }
        });
        convertView.findViewById(R.id.tv_dev_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUnbind(item.getDevice().getmCameraId());
            }
        });
        return convertView;
    }
}
