/*
 * Feeds a list widget with the Bluetooth devices found in a scan, one row per device showing its
 * name and hardware address. Rows are inflated from item_device only when no recycled view is
 * offered, and are then refilled. Every call reads the list passed at construction, so changes to
 * that list appear once the widget is told through notifyDataSetChanged.
 */
package sany.com.shouhuannew.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sany.com.shouhuannew.R;

/**
 * 搜索到的手环列表
 */
public class DeviceSearchAdapter extends BaseAdapter {

    private Context context;
    private List<BluetoothDevice> devices;

    public DeviceSearchAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id is not stable when the list is reordered or
        // shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it, since the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_item_device_name);
        TextView txt_address = (TextView) convertView.findViewById(R.id.txt_item_device_address);
        // getName() can return null for a device whose name is not known yet.
        txt_name.setText(device.getName());
        txt_address.setText(device.getAddress());
        return convertView;
    }
}
