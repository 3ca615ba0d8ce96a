/*
 * Lets the user scan for wristband devices over Bluetooth LE, bind one, and store the five-minute
 * readings it reports. onCreate starts a scan or asks to enable Bluetooth, builds the list UI and
 * opens the database. Found devices arrive through onWristBandFindNewAgreement and fill the
 * devices list shown by mAdapter. Binding saves the device name and MAC, connects, and two seconds
 * later queues time, five-minute, switch and user-profile commands on the background task manager.
 * A device whose address matches the saved MAC reconnects automatically, and each reading from
 * onWristBandReading is inserted through one reused SleepEntity.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ble_fastcode.bluetooth.InewAgreementListener;
import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.model.DailySport;
import com.ixreno.ble_fastcode.model.FMdeviceInfo;
import com.ixreno.ble_fastcode.model.LocalSport;
import com.ixreno.ble_fastcode.task.NewAgreementBackgroundThreadManager;
import com.ixreno.ble_fastcode.task.WriteOneDataTask;
import com.shizhefei.db.DBExecutor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.adapter.DeviceSearchAdapter;
import sany.com.shouhuannew.entity.SleepEntity;
import sany.com.shouhuannew.utils.UtilsJson;
import sany.com.shouhuannew.utils.UtilsShared;

public class DeviceBindingActivity extends Activity implements InewAgreementListener {

    private ListView lv_device_list;
    /**
     * Backing list shared with mAdapter; it is filled on the UI thread by
     * onWristBandFindNewAgreement and cleared when a device is bound, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private DeviceSearchAdapter mAdapter;
    private TextView txt_device_state; //状态指示,显示 搜索设备，解除绑定
    /**
     * One instance reused for every insert in onWristBandReading; all its fields are overwritten
     * from the current reading before dbExecutor.insert.
     */
    private SleepEntity sleepEntity;
    private DBExecutor dbExecutor;
    /**
     * Left null when no user id is stored, and then written as the phone value of every saved
     * record.
     */
    private String userIdString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_binding);
        String userId = UtilsShared.getUserID(this);
        if (!TextUtils.isEmpty(userId)) {
            userIdString = userId;
        }
        // Scanning starts, or the enable request is shown, before the list and the database are
        // set up.
        init_BlueTooth();
        init_UI();
        createDB();
    }


    /*
     * 初始化UI
     */
    private void init_UI() {
        LinearLayout layout_device_backToSettings = (LinearLayout) findViewById(R.id.layout_device_backToSettings);
        layout_device_backToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txt_device_state = (TextView) findViewById(R.id.txt_device_state);
        lv_device_list = (ListView) findViewById(R.id.lv_deviceList);
        lv_device_list.setAdapter(mAdapter = new DeviceSearchAdapter(DeviceBindingActivity.this, devices));
        lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is stopped first so the list stops growing while the confirmation
                // dialog is open.
                getWristBand().stopLeScan();
                final BluetoothDevice device = (BluetoothDevice) mAdapter.getItem(position);
                new AlertDialog.Builder(DeviceBindingActivity.this).setTitle("提示")
                        .setMessage("是否绑定该蓝牙？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Empties the found devices and turns the state button
                                        // into an unbind button, since one device is now bound.
                                        devices.clear();
                                        mAdapter.notifyDataSetChanged();
                                        txt_device_state.setText("解除绑定");
                                        txt_device_state.setOnClickListener(unbindListener);
                                        // The dialog callback already runs on the UI thread, so
                                        // this runnable runs at once: it stores the name under
                                        // userinfo/blueName, connects, then saves mac and name in
                                        // the blue file that onWristBandFindNewAgreement checks
                                        // for reconnecting.
                                        DeviceBindingActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                                SharedPreferences.Editor userinfo = preferences.edit(); //存储蓝牙名字
                                                userinfo.putString("blueName", device.getName());
                                                userinfo.apply();
                                                getWristBand().connect(device);
                                                SharedPreferences mySharedPreferences = getSharedPreferences("blue", Activity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor1 = mySharedPreferences.edit();
                                                editor1.putString("mac", device.getAddress());
                                                editor1.putString("name", device.getName());
                                                editor1.apply();
                                                Toast.makeText(DeviceBindingActivity.this, "已连接", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // Commands are queued 2000 ms after connect, in this
                                        // order: read time, five-minute setting, switch flags,
                                        // then user profile.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                byte[] bytes = getWristBand().readWristBandTime();
                                                WriteOneDataTask task = new WriteOneDataTask(DeviceBindingActivity.this, bytes);
                                                NewAgreementBackgroundThreadManager.getInstance().addTask(task);
                                                fiveMinData();
                                                // Light off, hand on, enUnit off, time24 on,
                                                // autoSleep on; setCheckChanged also saves these
                                                // same values to the settings preferences.
                                                setCheckChanged(false, true, false, true, true);
                                                //连接之后 2s后给蓝牙设置信息
                                                setUserData();
                                            }
                                        }, 2000);
                                    }

                                }).show();
            }
        });

        /*根据连接状态，设置按钮状态*/
        Handler handler = new Handler();
        // One second after the UI is built, the single state TextView gets text and listener as a
        // pair: unbind when connected, search otherwise.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWristBand().isConnected()) {
                    txt_device_state.setText("解除绑定");
                    txt_device_state.setOnClickListener(unbindListener);
                } else {
                    txt_device_state.setText("搜索设备");
                    txt_device_state.setOnClickListener(searchListener);
                }
            }
        }, 1000);
    }

    /*解除绑定*/
    private View.OnClickListener unbindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disconnects and switches the button back to search mode; the MAC saved in the blue
            // preferences is left in place.
            getWristBand().disconnect();
            Toast.makeText(DeviceBindingActivity.this, "已断开", Toast.LENGTH_SHORT).show();
            txt_device_state.setText("搜索设备");
            txt_device_state.setOnClickListener(searchListener);
        }
    };

    /*搜索设备*/
    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only restarts the LE scan; results come back through onWristBandFindNewAgreement.
            getWristBand().startLeScan();
        }
    };

    private void fiveMinData() {
        // Builds the five-minute command bytes and queues them as a WriteOneDataTask, as every
        // command in this class is sent.
        byte[] mintunue = getWristBand().writeWristBandMintunue();
        WriteOneDataTask mintunuetask = new WriteOneDataTask(this, mintunue);
        NewAgreementBackgroundThreadManager.getInstance().addTask(mintunuetask);
    }

    /*
     *初始化蓝牙的代码
     */
    private void init_BlueTooth() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter(); //获取本地蓝牙适配器. 即蓝牙设备.
        //判断蓝牙是否打开
        if (blueAdapter.isEnabled()) {
            // With Bluetooth on, scanning starts at once; otherwise the system enable dialog opens
            // with request code 0 and scanning resumes in onActivityResult.
            getWristBand().startLeScan(); //开始搜索
        } else {
            //请求用户开启
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooses by resultCode alone; any code other than OK or CANCELED does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Toast.makeText(DeviceBindingActivity.this, "蓝牙已经打开", Toast.LENGTH_SHORT).show();
                getWristBand().startLeScan(); //开始搜索
                break;
            case Activity.RESULT_CANCELED:
                Toast.makeText(DeviceBindingActivity.this, "蓝牙打开失败，请手动打开蓝牙后继续操作", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * First calls the three-argument getInstance with the application context, null and this
     * activity as InewAgreementListener, then returns the instance from the one-argument overload.
     */
    private WristBandDevice getWristBand() {
        WristBandDevice.getInstance(getApplicationContext(), null, this);
        return WristBandDevice.getInstance(this);
    }

    //发送开关信息给手环
    private void setCheckChanged(boolean light, boolean hand, boolean enUnit, boolean time24, boolean autoSleep) {
        // Sends the five flags to the band, then saves them under the settings preferences with
        // keys named like the parameters.
        byte[] bytes = getWristBand().setWristBandGestureAndLight(light, hand, enUnit, time24, autoSleep);
        WriteOneDataTask task = new WriteOneDataTask(DeviceBindingActivity.this, bytes);
        NewAgreementBackgroundThreadManager.getInstance().addTask(task);
        SharedPreferences preferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("light", light);
        editor.putBoolean("hand", hand);
        editor.putBoolean("enUnit", enUnit);
        editor.putBoolean("time24", time24);
        editor.putBoolean("autoSleep", autoSleep);
        editor.apply();
    }


    // 连接之后2s给手环绑定用户信息
    private void setUserData() {
        // Height, weight and sex are read as strings; an absent key yields an empty string.
        SharedPreferences userInfoPreferences = getSharedPreferences("userinfo", MODE_PRIVATE); //连接上蓝牙才可以设置用户信息.
        String weight = userInfoPreferences.getString("weight", "");
        String height = userInfoPreferences.getString("height", "");
        boolean fsex = false;
        String sex = userInfoPreferences.getString("sex", "");
        //获取性别  如果是男  就给true.
        if (sex.equals("男")) {
            fsex = true;
        }
        byte[] bytes ;
        // With no weight stored, the profile falls back to 170 and 60 in the height and weight
        // positions and a true sex flag; 26 and 10000 are passed unchanged in both branches.
        if (TextUtils.isEmpty(weight)) {
            bytes = getWristBand().writeWristBandUserNew(170, 60, true, 26, 10000);
        } else {
            bytes = getWristBand().writeWristBandUserNew(Integer.parseInt(height), Integer.parseInt(weight), fsex, 26, 10000);
        }
        WriteOneDataTask task = new WriteOneDataTask(DeviceBindingActivity.this, bytes);
        NewAgreementBackgroundThreadManager.getInstance().addTask(task);
    }

    private void createDB() {
        // The executor is fetched with the Application as context.
        dbExecutor = DBExecutor.getInstance(getApplication());
        sleepEntity = new SleepEntity();
    }

    @Override
    public void onWristBandFindNewAgreement(final BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BluetoothDevice equality compares addresses, so repeated scan reports of the
                // same device add only one row.
                if (!devices.contains(bluetoothDevice)) {
                    devices.add(bluetoothDevice);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        /*
        * 已绑定的设备自动连接.
         */
        DeviceBindingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("blue", Activity.MODE_PRIVATE);
                // The default "mac" is not a Bluetooth address, so nothing auto-connects until a
                // device has been bound once.
                String mac = preferences.getString("mac", "mac");
                if (mac.equals(bluetoothDevice.getAddress())) {
                    Log.e("onWristBandFingreement", "onWristBandFindt");
                    getWristBand().connect(bluetoothDevice);
                    // Same delayed command sequence as manual binding, except the user profile is
                    // not sent again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = getWristBand().readWristBandTime();
                            WriteOneDataTask task = new WriteOneDataTask(DeviceBindingActivity.this, bytes);
                            NewAgreementBackgroundThreadManager.getInstance().addTask(task);
                            fiveMinData();
                            setCheckChanged(false, true, false, true, true);
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void onWristBandReadDailyData(DailySport dailySport) {

    }


    @Override
    public void onCharacteristicWriteData() {
    }

    @Override
    public void onWristBandReading(final LocalSport localSport) {
        // The LocalSport is turned into JSON and its fields are read back by name; a missing key
        // throws JSONException, which shows a toast and skips the insert.
        DeviceBindingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("main五分钟数据", UtilsJson.toJson(localSport));
                String json = UtilsJson.toJson(localSport);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int flag = jsonObject.getInt("flag");
                    int steps = jsonObject.getInt("steps");
                    int year = jsonObject.getInt("year");
                    int month = jsonObject.getInt("month");
                    int day = jsonObject.getInt("day");
                    int hour = jsonObject.getInt("hour");
                    int minute = jsonObject.getInt("minute");
                    //将得到的计步数据保存到数据库中.
                    sleepEntity.setDay(day);
                    sleepEntity.setFlag(flag);
                    sleepEntity.setSteps(steps);
                    sleepEntity.setYear(year);
                    sleepEntity.setMonth(month);
                    sleepEntity.setHour(hour);
                    sleepEntity.setMinute(minute);
                    sleepEntity.setPhone(userIdString);
                    // Inserts the reused entity carrying the values just copied, with userIdString
                    // as its phone.
                    dbExecutor.insert(sleepEntity);
                    Log.e("MainActivity", "储存成功");
                } catch (JSONException e) {
                    Toast.makeText(DeviceBindingActivity.this, "解析失败" + e.toString(), Toast.LENGTH_SHORT).show();
                    Log.e("MainActivity", "解析失败");
                }
            }
        });
    }

    @Override
    public void deviceInfoMessage(FMdeviceInfo fMdeviceInfo) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
