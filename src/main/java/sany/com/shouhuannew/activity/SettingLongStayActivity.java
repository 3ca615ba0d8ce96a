/*
 * Shows and edits the sedentary-reminder setting: an on/off switch plus an hour range, kept in the
 * "settings" preferences file. onCreate loads the saved switch state and hour labels, then wires
 * three click targets: the time row opens a two-column hour picker, the repeat row opens
 * LongStayReActivity, and the back row writes the switch state and both labels back before
 * leaving. After each hour pick, the new range is pushed to the wristband if it is connected.
 * Analytics sessions follow onResume and onPause.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.ixreno.ble_fastcode.bluetooth.InewAgreementListener;
import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.model.DailySport;
import com.ixreno.ble_fastcode.model.FMdeviceInfo;
import com.ixreno.ble_fastcode.model.LocalSport;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsIntent;

/**
 * 会员设置--久坐提醒页面
 */
public class SettingLongStayActivity extends Activity implements InewAgreementListener {

    /**
     * Label for the start hour; its text is both what the picker shows and what the back handler
     * persists.
     */
    private TextView txt_longStay_StartHour;
    private TextView txt_longStay_endHour;
    private ShSwitchView sw_longStay;
    /**
     * Initial switch state read from preferences; after init_UI the switch itself holds the live
     * value.
     */
    private boolean longStay;
    /**
     * Start and end hours are kept as label text, so they stay empty strings until the user picks
     * a range.
     */
    private String startHour;
    private String endHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_stay);
        //获取设置过的值
        SharedPreferences preferences = getSharedPreferences("settings",Activity.MODE_PRIVATE);
        // Defaults to on when the key has never been saved.
        longStay = preferences.getBoolean("longStay", true);
        startHour = preferences.getString("startHour","");
        endHour = preferences.getString("endHour","");
        // init_UI must run before backToSettings can fire, because the back handler reads the
        // switch and labels that init_UI assigns.
        init_UI();
        toLongStayRepeat();
        backToSettings();
    }

    /**
     * 返回user settings
     */
    private void backToSettings(){
        LinearLayout layout_longStay_backToSettings = (LinearLayout) findViewById(R.id.layout_longStay_backToSettings);
        layout_longStay_backToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("settings",Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // In this class only this handler writes the three keys, so the values are stored
                // only when the user leaves through this row.
                editor.putBoolean("longStay", sw_longStay.isOn());
                editor.putString("startHour",txt_longStay_StartHour.getText().toString());
                editor.putString("endHour",txt_longStay_endHour.getText().toString());
                // apply() queues an asynchronous write, so navigating back right after it does not
                // wait for the disk.
                editor.apply();
                onBackPressed();
            }
        });
    }

    /**
     * Binds the switch and hour labels to the loaded values and builds the hour picker; the
     * listeners reuse the views captured here.
     */
    private void init_UI(){
        sw_longStay = (ShSwitchView) findViewById(R.id.sw_longStay);
        sw_longStay.setOn(longStay);//是否打开
        //时间范围
        final LinearLayout layout_longStay_time = (LinearLayout) findViewById(R.id.layout_longStay_time);
        //设置UI控件显示的数据
        txt_longStay_StartHour = (TextView) findViewById(R.id.txt_longStay_StartHour);
        txt_longStay_endHour = (TextView) findViewById(R.id.txt_longStay_endHour);
        txt_longStay_endHour.setText(endHour);
        txt_longStay_StartHour.setText(startHour);
        //弹窗设置
        final OptionsPopupWindow opWindow = new OptionsPopupWindow(this);
        final ArrayList<String> options1Item = new ArrayList<String>();
        final ArrayList<ArrayList<String>> options2Item = new ArrayList<ArrayList<String>>();
        final ArrayList<String> options2Item_01 = new ArrayList<String>();
        // Both columns list the strings "0" to "24", which is 25 entries because the loop runs
        // while i < 25.
        for (int i = 0; i < 25; i++) {
            options1Item.add(i + "");//获取0到24之间的值
            options2Item_01.add(i + "");
        }
        // The second column has a single list, and setPicker is passed false, so every start hour
        // offers the same end-hour list.
        options2Item.add(options2Item_01);
        opWindow.setPicker(options1Item, options2Item, false);
        opWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int option3) {
                //3个循环选择的值
                txt_longStay_StartHour.setText(options1Item.get(options1));
                // Indices map straight to hour strings: picking index 9 and index 18 sets the
                // labels to "9" and "18" and, if the band is connected, calls
                // writeDataToPedomater(255, 9, 18).
                txt_longStay_endHour.setText(options2Item_01.get(option2));
                //设置时间段同步到手环
                if(getWristBand().isConnected()){
                    //同步数据到手环状态
                    getWristBand().writeDataToPedomater(255,Integer.parseInt(txt_longStay_StartHour.getText().toString()),Integer.parseInt(txt_longStay_endHour.getText().toString()));
                }
            }
        });
        layout_longStay_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opWindow.showAtLocation(layout_longStay_time, Gravity.BOTTOM, 0, 0);
            }
        });
    }
    /**
     * 久坐提醒时间的设置以及显示
     */
    private void toLongStayRepeat(){
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_longStay_repeat);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到提醒时间点设置页面
                UtilsIntent.toClass(SettingLongStayActivity.this,LongStayReActivity.class);
            }
        });
    }
    //获取手环设备
    private WristBandDevice getWristBand(){
        // The three-argument getInstance is called first with this activity as the listener
        // argument, then the one-argument form returns the device used for the connection check
        // and the write.
        WristBandDevice.getInstance(this,null,this);
        return WristBandDevice.getInstance(this);
    }
    //手环sdk接口回调
    @Override
    public void onWristBandFindNewAgreement(BluetoothDevice device) {

    }

    /**
     * Like the other listener callbacks here, this one is empty; the page sends the hour range but
     * does not react to band events.
     */
    @Override
    public void onWristBandReading(LocalSport data) {

    }

    @Override
    public void onCharacteristicWriteData() {

    }

    @Override
    public void onWristBandReadDailyData(DailySport data) {

    }

    @Override
    public void deviceInfoMessage(FMdeviceInfo deviceInfo) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics agent can track the time spent on this
        // page.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
