/*
 * Edits the member's profile (name, sex, birthday, height, weight) and shows the bound device
 * name. Login credentials and the user id come from the "shouhuan" preferences, while the profile
 * fields come from "userinfo". init_UI fills the labels from those local values; if no birthday is
 * stored, it also asks the login endpoint for the profile, whose callback overwrites the labels.
 * Popup pickers and a name dialog change only the labels. The confirm button writes the labels to
 * "userinfo" and sends them in a GET query to the member edit endpoint, leaving the page when the
 * reply's status is non-zero.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsIntent;
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsOption;
import sany.com.shouhuannew.utils.UtilsUrl;

/**
 * 会员设置的页面的个人信息页面,完成页面上个人信息,本地存储
 */
public class SettingUserInfoActivity extends Activity {

    private TextView txt_user_weight;
    private TextView txt_user_height;
    private TextView txt_user_birthday;
    private TextView userSex;
    private TextView userName;
    private TextView userBlueName;
    /**
     * Phone and password are read only to build the login request in updata; u_id identifies the
     * member in the edit request.
     */
    private String userPhone;
    private String userPd;
    private String u_id;


    /**
     * Local copies of the stored profile. Height and weight are saved digits-only, so labels
     * filled from here lack the unit that the pickers and server path add.
     */
    private String weight;
    private String username;
    private String height;
    private String sex;
    private String birthdate;
    /**
     * Sent as the kuid parameter when saving and shown on its own label; nothing on this page
     * changes it.
     */
    private String blueName;
    /**
     * The row layouts are assigned in init_UI, and the picker setup methods attach listeners to
     * them, so init_UI has to run first.
     */
    private LinearLayout weightLayout;
    private LinearLayout heightLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout sexLayout;
    private LinearLayout userLayout;

    private UtilsOption optionsUtil = new UtilsOption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user_info);

        //获取登陆存储的数据,进行请求数据
        SharedPreferences sharedPreferences = getSharedPreferences("shouhuan", Activity.MODE_PRIVATE);
        userPhone = sharedPreferences.getString("userPhone", "");
        userPd = sharedPreferences.getString("userPd", "");
        u_id = sharedPreferences.getString("u_id","");

        //从本地获取数据
        SharedPreferences userInfoPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        weight = userInfoPreferences.getString("weight", "");
        height = userInfoPreferences.getString("height", "");
        sex = userInfoPreferences.getString("sex", "");
        birthdate = userInfoPreferences.getString("birthdate", "");
        Log.e("birthdate",birthdate);
        username = userInfoPreferences.getString("username","");
        blueName = userInfoPreferences.getString("blueName","");
        //初始化所有UI控件
        init_UI();
        //选择生日并进行显示
        init_UserBirthdayUI();
        //用户身高选择并显示
        init_UserHeightUI();
        //用户体重设置
        init_UserWeight();
        //返回到用户身份设置
        backToSettingsActivity();
        //进入并保存在本地
        enterAndBack();
        //设置性别
        init_UserSexUI();
    }

    /**
     * 返回到用户身份设置
     */
    private void backToSettingsActivity() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_user_backToSettings);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 进入，点击进入保存对应数据到本地，保存到服务器上，并刷新页面，点击后显示在个人设置的个人信息页面
     */
    private void enterAndBack() {
        TextView enter = (TextView) findViewById(R.id.txt_user_enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把数据保存在本地
                SharedPreferences preferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // Units are stripped from the labels, so "170CM" becomes "170"; the same digits go
                // into the query and the stored values.
                String weight = getNumbers(txt_user_weight.getText()+"");
                String height = getNumbers(txt_user_height.getText()+"");
                String birthday = txt_user_birthday.getText()+"";
                CharSequence sex = userSex.getText();
                // The name is percent-encoded for the query string, but the stored copy keeps the
                // raw text.
                String user = "&username="+Uri.encode(userName.getText().toString());
                editor.putString("weight", getNumbers(txt_user_weight.getText()+""));
                editor.putString("height", getNumbers(txt_user_height.getText()+""));
                editor.putString("birthdate", txt_user_birthday.getText().toString());
                editor.putString("username", userName.getText().toString());
                // Only the exact text "男" maps to gender=0; any other label text, including an
                // empty one, is saved as "女" and sent as gender=1.
                if (sex.equals("男")) {
                    sex = "&gender=0";
                    editor.putString("sex","男");
                }else{
                    sex = "&gender=1";
                    editor.putString("sex","女");
                }
                // Local values are written before the request starts, so they stay changed even
                // when the server rejects the edit or the request fails.
                editor.apply();

                HttpUtils httpUtils = new HttpUtils();
                // The birthday label text goes into the query without encoding, and the sex
                // variable now holds the whole gender parameter, including its ampersand.
                String url = UtilsUrl.baseUrl+"member/editreg?u_id="+u_id+"&kuid="+blueName+user+"&weight="+weight+"&height="+height+"&birthdate="+birthday+sex+ UtilsUrl.key;
                Log.e("userInfo",url);
                //发送请求
                httpUtils.send(HttpRequest.HttpMethod.GET, url,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    int http_status = jsonObject.getInt("http_status");
                                    // A status of 0 means the server reported a problem, so its
                                    // message is shown and the page stays open; any other status
                                    // returns to the previous page.
                                    if (http_status==0){
                                        Toast.makeText(SettingUserInfoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        onBackPressed();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Toast.makeText(SettingUserInfoActivity.this, s + "", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * 初始化给定控件
     */
    private void init_UI() {
        txt_user_weight = (TextView) findViewById(R.id.txt_user_weight);
        txt_user_height = (TextView) findViewById(R.id.txt_user_height);
        txt_user_birthday = (TextView) findViewById(R.id.txt_user_birthday);
        userSex = (TextView) findViewById(R.id.txt_user_sex);
        userName = (TextView) findViewById(R.id.txt_user_name);
        userBlueName = (TextView) findViewById(R.id.txt_bluename);

        //点击体重选项框,选择体重大小,30到100.
        weightLayout = (LinearLayout) findViewById(R.id.weightLayout);
        //点击设置用户名。
        userLayout = (LinearLayout) findViewById(R.id.userLayout);
        //点击身高设置框，选择身高。
        heightLayout = (LinearLayout) findViewById(R.id.heightLayout);
        //生日设置框，选择。
        birthdayLayout = (LinearLayout) findViewById(R.id.birthdayLayout);
        //性别设置框，选择。
        sexLayout = (LinearLayout) findViewById(R.id.sexLayout);
        //绑定设置设备名称框。
        final LinearLayout layout_device_name = (LinearLayout) findViewById(R.id.layout_device_name);
        layout_device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(SettingUserInfoActivity.this,DeviceBindingActivity.class);
            }
        });
        // The name editor view is inflated once and reused for every dialog, so the text typed
        // last time is still there when the dialog reopens.
        final View userNameView = LayoutInflater.from(this).inflate(R.layout.username_txt, null);
        ed_username = (EditText) userNameView.findViewById(R.id.editText_username);

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) userNameView.getParent();
                // A view can have only one parent, so it is detached from the previous dialog
                // before setView attaches it to the new one.
                if (parent != null) {
                    parent.removeView(userNameView);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingUserInfoActivity.this);
                builder.setTitle("请输入用户名").setView(userNameView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userNameString = ed_username.getText().toString();
                        // An empty name is refused with a toast, and the label keeps its old
                        // value.
                        if (TextUtils.isEmpty(userNameString)){
                            Toast.makeText(SettingUserInfoActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                        }else{
                            userName.setText(userNameString);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });
        // An empty stored birthday is taken to mean the profile has not been saved on this device,
        // so it is fetched from the server.
        if(TextUtils.isEmpty(birthdate)){
            updata();
        }
        //刷新UI,获取数据id
        //初始化设置/修改用户身体信息界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置UI数据
                txt_user_birthday.setText(birthdate);
                txt_user_height.setText(height);
                txt_user_weight.setText(weight);
                userSex.setText(sex);
                userName.setText(username);
                // Concatenating with "" keeps a null blueName from reaching setText as null.
                userBlueName.setText(""+blueName);
            }
        });
    }
    /**
     * Assigned in init_UI together with the inflated dialog view and read by the dialog's confirm
     * handler.
     */
    private EditText ed_username;

    /**
     * Requests the profile through the login endpoint using the stored phone and the MD5 of the
     * stored password, then writes the reply straight into the labels without saving it to
     * preferences.
     */
    private void updata() {
        String url = UtilsUrl.baseUrl + "login?mobile=" + userPhone + "&password=" + UtilsMD5.md5(userPd) + UtilsUrl.key;
        // 不记录包含密码的完整地址
        Log.e("url", UtilsUrl.baseUrl + "login");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a data object, or with a missing field, throws JSONException
                    // here, and the labels keep their local values.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String sex = data.getString("gender");
                    int weight = data.getInt("weight");
                    int height = data.getInt("height");
                    String birthdate = data.getString("birthdate");
                    // The server's birthdate is cut down to the date part so it matches what the
                    // birthday picker writes.
                    birthdate = getday(birthdate);
                    String username = data.getString("username");
                    Log.e("birthdate",birthdate);
                    txt_user_birthday.setText(birthdate);
                    // Units are added here so these labels look like picker results; getNumbers
                    // removes them again on save.
                    txt_user_height.setText(height + "CM");
                    txt_user_weight.setText(weight + "KG");
                    // Gender "0" is shown as "男" and any other value as "女", matching the mapping
                    // used when saving.
                    if (sex.equals("0")) {
                        userSex.setText("男");
                    } else {
                        userSex.setText("女");
                    }
                    userName.setText(username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(SettingUserInfoActivity.this, s + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 体重选框。
     */
    private void init_UserWeight() {
        OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(this);
        // Passes the bounds 30 and 100, the unit and the row whose click should open the popup;
        // the chosen value ends up in the weight label.
        optionsUtil.showOptionsNewWindow(30, 100, "KG", weightLayout, txt_user_weight, optionsPopupWindow);
    }

    /**
     * 初始化用户身高选择框，选择后显示出来。
     */
    private void init_UserHeightUI() {
        OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(this);
        // Same helper as for weight, with the bounds 100 and 200 and the centimetre unit.
        optionsUtil.showOptionsNewWindow(100, 200, "CM", heightLayout, txt_user_height, optionsPopupWindow);
    }

    /**
     * 用户生日选择框，显示或者选择。
     */
    private void init_UserBirthdayUI() {
        final TimePopupWindow tpWindow = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        // Limits the years the picker offers; the label is filled in yyyy-MM-dd form only when a
        // date is confirmed.
        tpWindow.setRange(1900, 2015);
        //点击确定之后的回调函数。
        tpWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                txt_user_birthday.setText(getTime(date));
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //可选参数为初始时间
                tpWindow.showAtLocation(birthdayLayout, Gravity.BOTTOM, 0, 0, new GregorianCalendar(1900, Calendar.SEPTEMBER, 25).getTime());
            }
        });
    }

    /**
     * 用户性别选择框。
     */
    private void init_UserSexUI() {
        final ArrayList<String> options = new ArrayList<String>();
        options.add("男");
        options.add("女");
        final OptionsPopupWindow opWindow = new OptionsPopupWindow(this);
        opWindow.setPicker(options);
        opWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int option3) {
                // The popup index maps straight into the two-item list: index 0 gives "男" and
                // index 1 gives "女".
                String s = options.get(options1);
                userSex.setText(s);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opWindow.showAtLocation(sexLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 服务获取文本框中的数字。
     *
     * @param content 需要转化的文本。
     * @return 数字文本。
     */
    public String getNumbers(String content) {
        // Returns the first run of digits, or "" when there is none, so "65KG" gives "65" and a
        // blank label gives "".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    /**
     * 把日期封装成字符串形式。
     *
     * @param date 要封装的日期。
     * @return 字符串的日期。
     */
    public static String getTime(Date date) {
        // A new formatter is created on each call, so concurrent callers do not share
        // SimpleDateFormat state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" string to its "yyyy-MM-dd" part; input that does not parse
     * with that pattern is returned unchanged.
     */
    public String getday(String day) {
        //转换成你想要的日期格式字符串
        String pat1 = "yyyy-MM-dd HH:mm:ss";
        String pat2 = "yyyy-MM-dd";
        //转换器1
        SimpleDateFormat sdf1 = new SimpleDateFormat(pat1);
        //转换器2
        SimpleDateFormat sdf2 = new SimpleDateFormat(pat2);
        Date d = null;
        try {
            d = sdf1.parse(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // d stays null when parsing throws, so the original string is returned rather than a
        // formatted one.
        return d == null ? day : sdf2.format(d);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page session; the matching onPause call ends it.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
