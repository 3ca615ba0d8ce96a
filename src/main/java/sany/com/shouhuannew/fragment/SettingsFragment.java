/*
 * Settings screen that opens the user-info, long-stay and target activities, mirrors five
 * wristband options as switches, checks the server for a newer app version and offers a sign-out
 * button. onCreateView loads the five booleans from the private "settings" preferences, and
 * init_switch applies them to the switches. When any switch changes, all five current states are
 * encoded by WristBandDevice, queued as a write task for the band and saved back under the same
 * keys. The version check sends a GET and compares the returned edition string with the installed
 * versionName.
 */
package sany.com.shouhuannew.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixreno.ble_fastcode.bluetooth.InewAgreementListener;
import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.model.DailySport;
import com.ixreno.ble_fastcode.model.FMdeviceInfo;
import com.ixreno.ble_fastcode.model.LocalSport;
import com.ixreno.ble_fastcode.task.NewAgreementBackgroundThreadManager;
import com.ixreno.ble_fastcode.task.WriteOneDataTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.activity.LoginActivity;
import sany.com.shouhuannew.activity.SettingLongStayActivity;
import sany.com.shouhuannew.activity.SettingTargetActivity;
import sany.com.shouhuannew.activity.SettingUserInfoActivity;
import sany.com.shouhuannew.utils.UtilsIntent;
import sany.com.shouhuannew.utils.UtilsUrl;

public class SettingsFragment extends Fragment implements InewAgreementListener{

    /**
     * Filled by ViewUtils.inject in onCreateView; this field, the next two and checkUpData are
     * null before that call.
     */
    @ViewInject(value=R.id.layout_setting_user_info)
    private LinearLayout layout_setting_user_info;
    @ViewInject(value=R.id.layout_setting_longstay)
    private LinearLayout layout_setting_longstay;
    @ViewInject(value=R.id.layout_setting_target)
    private LinearLayout layout_setting_target;
    private ShSwitchView sw_shineLight;
    private ShSwitchView sw_hand;
    private ShSwitchView sw_enUnit;
    private ShSwitchView sw_time24;
    private ShSwitchView sw_autoSleep;
    /**
     * Used only to give the switches their start state. They are not updated when a switch
     * changes; the preferences are.
     */
    private boolean light;
    private boolean hand;
    private boolean enUnit;
    private boolean time24;
    private boolean autoSleep;
    @ViewInject(value=R.id.checkUpData)
    private LinearLayout checkUpData;
    private ImageView but_quit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings,container,false);
        // Must run before initCheckData, which dereferences the injected checkUpData.
        ViewUtils.inject(this,v);

        // Defaults apply when nothing is stored yet: light and enUnit off, hand, time24 and
        // autoSleep on. These keys must match the ones written in setCheckChanged, or saved
        // choices will not be read back.
        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        light = settings.getBoolean("light", false);
        hand = settings.getBoolean("hand", true);
        enUnit = settings.getBoolean("enUnit", false);
        time24 = settings.getBoolean("time24", true);
        autoSleep = settings.getBoolean("autoSleep", true);


        initCheckData();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        layout_setting_user_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(getActivity(), SettingUserInfoActivity.class);
            }
        });
        layout_setting_longstay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(getActivity(), SettingLongStayActivity.class);
            }
        });
        layout_setting_target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(getActivity(), SettingTargetActivity.class);
            }
        });

        // Relies on the booleans loaded in onCreateView, which the fragment lifecycle runs before
        // this method.
        init_switch(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void init_switch(View view){

        sw_time24 = (ShSwitchView) view.findViewById(R.id.sw_time24);
        sw_enUnit = (ShSwitchView) view.findViewById(R.id.sw_enUnit);
        sw_autoSleep = (ShSwitchView) view.findViewById(R.id.sw_autoSleep);
        sw_hand = (ShSwitchView) view.findViewById(R.id.sw_hand);
        sw_shineLight = (ShSwitchView) view.findViewById(R.id.sw_shineLight);

        // setOn runs before any listener is attached, so restoring the stored state sends no
        // command to the band.
        sw_shineLight.setOn(light);
        sw_hand.setOn(hand);
        sw_autoSleep.setOn(autoSleep);
        sw_enUnit.setOn(enUnit);
        sw_time24.setOn(time24);





        // One listener serves all five switches. It ignores which switch fired and sends the full
        // set of five states, because a single band command carries all of them together.
        ShSwitchView.OnSwitchStateChangeListener listener = new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if(isOn){
                    setCheckChanged(sw_shineLight.isOn(),sw_hand.isOn(),sw_enUnit.isOn(),sw_time24.isOn(),sw_autoSleep.isOn());
                }else{
                    setCheckChanged(sw_shineLight.isOn(),sw_hand.isOn(),sw_enUnit.isOn(),sw_time24.isOn(),sw_autoSleep.isOn());
                }
            }
        };

        sw_shineLight.setOnSwitchStateChangeListener(listener);
        sw_hand.setOnSwitchStateChangeListener(listener);
        sw_autoSleep.setOnSwitchStateChangeListener(listener);
        sw_enUnit.setOnSwitchStateChangeListener(listener);
        sw_time24.setOnSwitchStateChangeListener(listener);

        // Sign-out only opens LoginActivity and ends the analytics profile session; the stored
        // switch settings are left as they are.
        but_quit = (ImageView) view.findViewById(R.id.btnCancel);
        but_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(getActivity(),LoginActivity.class);
                MobclickAgent.onProfileSignOff();
            }
        });

    }



    /**
     * Returns the installed versionName, or null if the package lookup throws. A null result makes
     * the equality check in the version callback false, so the update dialog is shown.
     */
    public String getVersion() {
        String versionName = null;
        try {
            PackageManager manager = getActivity().getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getApplication().getPackageName(), 0);
             versionName = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * The request is asynchronous, so by the time it answers the fragment may be detached. Both
     * callbacks therefore return early when getActivity() is null, since Toast and AlertDialog
     * need a context.
     */
    private void initCheckData() {
        checkUpData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UtilsUrl.baseUrl + "sysedition?key=YOUR_API_KEY";
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Expects a body like {"data":{"edition":"1.2"}}. If the installed
                            // versionName is "1.2", a toast says the app is up to date; any other
                            // string, such as "1.3", opens the download prompt. Malformed JSON or
                            // missing keys are only printed, and the user sees nothing.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            JSONObject json = jsonObject.getJSONObject("data");
                            String edition = json.getString("edition");
                            if (edition.equals(getVersion())){
                                Toast.makeText(getActivity(),"您当前已是最新版本",Toast.LENGTH_SHORT).show();
                            }else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("提示").setMessage("检测到有新版本是否下载?");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        // The download address is handed to whichever app handles
                                        // VIEW intents, normally a browser, and that app performs
                                        // the download.
                                        Uri content_url = Uri.parse("http://203.0.113.10:8080/APP/app.apk");
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(),"服务器访问失败",Toast.LENGTH_SHORT).show();
                    }

                });

            }
        });

    }

    /**
     * The command is queued for the band first, and then the five values are saved. Preferences
     * therefore follow the switches even if the background write later fails. apply() stores to
     * disk asynchronously.
     */
    private void setCheckChanged(boolean light,boolean hand,boolean enUnit,boolean time24,boolean autoSleep){
        byte[] data = getWristBand().setWristBandGestureAndLight(light,hand,enUnit,time24,autoSleep);
        // The task gets the application context rather than the activity, so it does not hold this
        // fragment's activity.
        WriteOneDataTask task = new WriteOneDataTask(getActivity().getApplication(), data);
        NewAgreementBackgroundThreadManager.getInstance().addTask(task);
        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("light", light);
        editor.putBoolean("hand", hand);
        editor.putBoolean("enUnit", enUnit);
        editor.putBoolean("time24", time24);
        editor.putBoolean("autoSleep", autoSleep);
        editor.apply();
    }
    /**
     * The first getInstance call registers this fragment as the listener and discards its result.
     * The single-argument overload then returns the instance that is used.
     */
    private WristBandDevice getWristBand() {
        WristBandDevice.getInstance(getActivity().getApplication(), null, this);
        return WristBandDevice.getInstance(getActivity());
    }
    /**
     * Required by InewAgreementListener but left empty, like the four callbacks below, since this
     * screen only sends data to the band.
     */
    @Override
    public void onWristBandReading(LocalSport sport) {

    }

    @Override
    public void onWristBandReadDailyData(DailySport todaySport) {

    }

    @Override
    public void onWristBandFindNewAgreement(BluetoothDevice device) {

    }

    @Override
    public void onCharacteristicWriteData() {

    }

    @Override
    public void deviceInfoMessage(FMdeviceInfo fMdeviceInfo) {

    }
}
