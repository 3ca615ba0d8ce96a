/*
 * Main tab host and wristband listener. onCreate shows the sport fragment, starts TimeService,
 * obtains the database executor and reads the user id. onClick switches among four fragments
 * created on first use and sets the tab icons so that exactly one shows as selected. The back key
 * asks for confirmation, then exits through LoginActivity with the EXIT extra. As the wristband
 * listener, it connects to a found device whose address matches the saved MAC, queues a time read
 * and a five-minute data request two seconds later, and stores each reported five-minute record as
 * a SleepEntity row.
 */
package sany.com.shouhuannew.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixreno.ble_fastcode.bluetooth.InewAgreementListener;
import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.model.DailySport;
import com.ixreno.ble_fastcode.model.FMdeviceInfo;
import com.ixreno.ble_fastcode.model.LocalSport;
import com.ixreno.ble_fastcode.task.NewAgreementBackgroundThreadManager;
import com.ixreno.ble_fastcode.task.WriteOneDataTask;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.db.DBExecutor;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.entity.SleepEntity;
import sany.com.shouhuannew.fragment.CountFragment;
import sany.com.shouhuannew.fragment.SettingsFragment;
import sany.com.shouhuannew.fragment.SleepFragment;
import sany.com.shouhuannew.fragment.SportFragment;
import sany.com.shouhuannew.service.TimeService;
import sany.com.shouhuannew.utils.UtilsShared;

public class MainActivity extends FragmentActivity implements InewAgreementListener{

    /**
     * Each fragment is created the first time its tab is chosen and reused afterwards, so the same
     * instance returns on later switches.
     */
    private CountFragment countFragment;
    private SettingsFragment settingsFragment;
    private SleepFragment sleepFragment;
    private SportFragment sportFragment;
    /**
     * One entity object is reused for every insert; its fields are overwritten before each
     * dbExecutor.insert call.
     */
    private SleepEntity sleepEntity;

    private Context mContext;
    private DBExecutor dbExecutor;

    /**
     * Read once in onCreate and written into the phone column of every stored record.
     */
    private String userId;


    @ViewInject(R.id.img_sport_button)
    private ImageView img_sport_button;

    @ViewInject(R.id.img_count_button)
    private ImageView img_count_button;

    @ViewInject(R.id.img_sleep_button)
    private ImageView img_sleep_button;

    @ViewInject(R.id.img_settings_but)
    private ImageView img_settings_but;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        if(sportFragment==null){
            sportFragment = new SportFragment();
        }
        // The sport tab is the default, so its icon starts selected and the other three start
        // unselected.
        replaceFragment(R.id.layout_main, sportFragment, "sport");//默认为运动界面
        img_count_button.setImageResource(R.drawable.tab_statistics_unselected);
        img_settings_but.setImageResource(R.drawable.tab_setting_unselected);
        img_sleep_button.setImageResource(R.drawable.tab_sleeping_unselected);
        img_sport_button.setImageResource(R.drawable.tab_sport_selected);

        mContext = this;
        // The service is started on every onCreate; Android does not create a second instance for
        // a service that is already running.
        Intent intent = new Intent(mContext,TimeService.class);
        startService(intent);
        createDB();
        userId = UtilsShared.getUserID(this);
    }

    private void createDB(){
        dbExecutor = DBExecutor.getInstance(getApplication());
        sleepEntity = new SleepEntity();
    }

    /**
     * Branches on the tapped view's id. The sport case needs no null check because onCreate always
     * creates sportFragment; ids not listed fall through to default and change nothing.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.layout_main_sport_but:
                replaceFragment(R.id.layout_main, sportFragment, "sport");
                img_count_button.setImageResource(R.drawable.tab_statistics_unselected);
                img_settings_but.setImageResource(R.drawable.tab_setting_unselected);
                img_sleep_button.setImageResource(R.drawable.tab_sleeping_unselected);
                img_sport_button.setImageResource(R.drawable.tab_sport_selected);
                break;
            case R.id.layout_main_sleep_but:
                if(sleepFragment == null){
                    sleepFragment = new SleepFragment();
                }
                replaceFragment(R.id.layout_main,sleepFragment,"sleep");
                img_count_button.setImageResource(R.drawable.tab_statistics_unselected);
                img_settings_but.setImageResource(R.drawable.tab_setting_unselected);
                img_sleep_button.setImageResource(R.drawable.tab_sleeping_selected);
                img_sport_button.setImageResource(R.drawable.tab_sport_unselected);
                break;
            case R.id.layout_main_count_but:
                if(countFragment == null){
                    countFragment = new CountFragment();
                }
                replaceFragment(R.id.layout_main,countFragment,"count");
                img_count_button.setImageResource(R.drawable.tab_statistics_selected);
                img_settings_but.setImageResource(R.drawable.tab_setting_unselected);
                img_sleep_button.setImageResource(R.drawable.tab_sleeping_unselected);
                img_sport_button.setImageResource(R.drawable.tab_sport_unselected);
                break;
            case R.id.layout_main_settings_but:
                if(settingsFragment == null){
                    settingsFragment = new SettingsFragment();
                }
                replaceFragment(R.id.layout_main,settingsFragment,"setting");
                img_count_button.setImageResource(R.drawable.tab_statistics_unselected);
                img_settings_but.setImageResource(R.drawable.tab_setting_selected);
                img_sleep_button.setImageResource(R.drawable.tab_sleeping_unselected);
                img_sport_button.setImageResource(R.drawable.tab_sport_unselected);
                break;
            default:
                break;
        }

    }
    /**
     * Only the back key is consumed, by returning true, and it shows the dialog instead of closing
     * the activity. The cancel button does nothing, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                new AlertDialog.Builder(this).setTitle("提示").setMessage("确认退出吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CLEAR_TOP pops everything above an existing LoginActivity in the task,
                        // and the EXIT extra makes that activity finish in its onCreate.
                        Intent it = new Intent(getApplicationContext(), LoginActivity.class);
                        /**
                         * 在Intent中添加FLAG_ACTIVITY_CLEAR_TOP：如果要启动的Activity已在栈中，
                         * 则它之上的Activity都会被弹出并finish。
                         */
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        /**
                         * 启动登陆的Activity，添加一个Extra来标识是退出操作，在登陆的Activity的onCreate中接收
                         * Extra值，如果为True，就finish
                         */
                        it.putExtra("EXIT", true);
                        startActivity(it);
                        // Analytics is notified before this activity finishes.
                        MobclickAgent.onKillProcess(MainActivity.this);
                        finish();
                    }
                }).show();
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 切换Fragment
     * @param parentId 父窗口的id
     * @param fragment 要显示的Fragment
     * @param name Fragment的Tag
     */
    public void replaceFragment(int parentId,Fragment fragment,String name)  {
        // executePendingTransactions makes the replace take effect before the method returns. Any
        // exception, such as an IllegalStateException from committing after the state was saved,
        // is logged and swallowed, so the shown fragment stays unchanged while the caller's icon
        // updates still happen.
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction localFragmentTransaction = fm.beginTransaction();
            localFragmentTransaction.replace(parentId, fragment, name);
            localFragmentTransaction.commit();
            fm.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("my", "replaceFrag error--main");
        }
    }


    @Override
    public void onWristBandFindNewAgreement(final BluetoothDevice dev) {
        // The work is posted to the main thread, so the Handler created inside binds to the main
        // looper and the delayed code also runs there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("blue",MODE_PRIVATE);
                // The default "mac" cannot equal a real Bluetooth address, so nothing connects
                // until a MAC has been saved under "blue".
                String mac = sharedPreferences.getString("mac","mac");
                if(mac.equals(dev.getAddress())){
                    getWristBand().connect(dev);
                    // Two seconds after connect() the time-read task is queued first and the
                    // five-minute request second, so the queue handles them in that order.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] data = getWristBand().readWristBandTime();
                            WriteOneDataTask task = new WriteOneDataTask(MainActivity.this, data);
                            // 把要写入的任务添加到队列。
                            NewAgreementBackgroundThreadManager.getInstance()
                                    .addTask(task);
                            //写五分钟数据
                            fiveMinData();
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void onCharacteristicWriteData() {

    }

    @Override
    public void onWristBandReadDailyData(DailySport dailySport) {

    }

    @Override
    public void onWristBandReading(final LocalSport localSport) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("main五分钟数据", MainActivity.this.toJson(localSport));
                String json = MainActivity.this.toJson(localSport);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The Gson field names of LocalSport must match these keys. A missing key
                    // throws JSONException, which is shown as a toast and logged, and nothing is
                    // inserted for that record.
                    int flag = jsonObject.getInt("flag");
                    int steps = jsonObject.getInt("steps");
                    int year = jsonObject.getInt("year");
                    int month = jsonObject.getInt("month");
                    int day = jsonObject.getInt("day");
                    int hour = jsonObject.getInt("hour");
                    int minute = jsonObject.getInt("minute");
                    sleepEntity.setDay(day);
                    sleepEntity.setFlag(flag);
                    sleepEntity.setSteps(steps);
                    sleepEntity.setYear(year);
                    sleepEntity.setMonth(month);
                    sleepEntity.setHour(hour);
                    sleepEntity.setMinute(minute);
                    sleepEntity.setPhone(userId);
                    dbExecutor.insert(sleepEntity);
                    Log.e("MainActivity","储存成功");
                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this,"解析失败"+e.toString(),Toast.LENGTH_SHORT).show();
                    Log.e("MainActivity","解析失败");
                }
            }
        });
    }

    @Override
    public void deviceInfoMessage(FMdeviceInfo fMdeviceInfo) {

    }

    /**
     * A new Gson is built on each call; onWristBandReading calls this twice per record, once for
     * the log and once for parsing.
     */
    public String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Asks the device object for the five-minute data command bytes and queues them behind any
     * task already waiting.
     */
    private void fiveMinData() {
        byte[] mintunue = getWristBand().writeWristBandMintunue();
        WriteOneDataTask mintunuetask = new WriteOneDataTask(this,mintunue);
        NewAgreementBackgroundThreadManager.getInstance()
                .addTask(mintunuetask);
    }

    /**
     * The three-argument call runs first on every use, passing this activity as context and as
     * listener, and its result is discarded; the one-argument call supplies the device that is
     * returned.
     */
    private WristBandDevice getWristBand() {
        WristBandDevice.getInstance(this, null, this);
        return WristBandDevice.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
