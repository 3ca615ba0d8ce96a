/*
 * Collects the new user's sex, birthday, height and weight through picker popups and submits them
 * to member/editreg for the user id saved at sign-up. onCreate reads that id through UtilsShared
 * before init_ui wires each TextView to its picker. Each picker writes its choice into its
 * TextView. The confirm button later reads those same TextViews, strips units with getNumbers and
 * builds a GET URL. A reply with http_status other than 0 moves on to MainActivity, while 0 shows
 * the server's message.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import sany.com.shouhuannew.utils.UtilsOption;
import sany.com.shouhuannew.utils.UtilsShared;
import sany.com.shouhuannew.utils.UtilsUrl;

//用户信息界面
public class UserInfoComActivity extends Activity {
    private TextView userSex;
    private TextView txt_user_height;
    private TextView txt_user_weight ;
    private TextView txt_user_birthday ;
    /**
     * The sex picker sets this (true for 男), but the submit handler decides gender from the
     * TextView text instead.
     */
    private boolean sex ;
    /**
     * One helper instance serves both the height and weight pickers.
     */
    private UtilsOption optionsUtil = new UtilsOption();
    /**
     * Stays null when no id is stored; string concatenation then puts u_id=null into the URL.
     */
    private String userIdString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_com);
        String userId=UtilsShared.getUserID(UserInfoComActivity.this);
        if(!TextUtils.isEmpty(userId)){
            userIdString=userId;
        }
        init_ui();
    }
    private void init_ui(){
        // enterAndBack reads the TextView fields only when clicked, and by then the init calls
        // above have assigned them.
        init_UserSexUI();
        init_birthday();
        init_UserHeightUI();
        init_UserWeight();
        enterAndBack();
    }

    private void enterAndBack(){
        TextView enter= (TextView) findViewById(R.id.txt_user_enter_com);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birthday="&birthdate="+txt_user_birthday.getText().toString();
                // getNumbers keeps the first run of digits, so a label reading 170CM sends
                // height=170.
                String height="&height="+getNumbers(txt_user_height.getText().toString());
                String weight="&weight="+getNumbers(txt_user_weight.getText().toString());
                String sex;
                // Any text other than 男, including text the picker never set, sends gender=1.
                if(userSex.getText().toString().equals("男")){
                     sex = "&gender=0";
                }else {
                     sex = "&gender=1";
                }



                // Example: id 42 with 1990-05-01, 170 cm, 60 kg and 男 gives baseUrl +
                // member/editreg?u_id=42&birthdate=1990-05-01&height=170&weight=60&gender=0, then
                // UtilsUrl.key.
                String url = UtilsUrl.baseUrl+"member/editreg?u_id="+userIdString+birthday+height+weight+sex+ UtilsUrl.key;
                // The full request URL is logged at error level.
                Log.e("enterAndBack", "" + url);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("http_status");
                            // As in sign-up, 0 means refusal, and the server's message is shown.
                            if (status == 0) {
                                String message = jsonObject.getString("message");
                                Toast.makeText(UserInfoComActivity.this,message,Toast.LENGTH_SHORT).show();
                            } else {

                                UtilsIntent.toClass(UserInfoComActivity.this,MainActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The exception's toString is appended to the failure toast.
                        Toast.makeText(UserInfoComActivity.this,"注册失败"+e.toString(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        }


    private void init_birthday(){
        txt_user_birthday = (TextView) findViewById(R.id.txt_user_birthday_com);
        final TimePopupWindow tpWindow = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        // The date picker is limited to the years 1900 through 2015.
        tpWindow.setRange(1900, 2015);
        tpWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                txt_user_birthday.setText(getTime(date));
            }
        });
        txt_user_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reopens the picker positioned at 25 September 1900, not at the
                // previously chosen date.
                tpWindow.showAtLocation(txt_user_birthday,  Gravity.BOTTOM, 0, 0,new GregorianCalendar(1900,Calendar.SEPTEMBER,25).getTime());
            }
        });
    }

    private void init_UserWeight(){

        txt_user_weight = (TextView) findViewById(R.id.txt_user_weight_com);

        // The helper gets the bounds 30 and 100, the label KG, the target TextView and a fresh
        // popup.
        optionsUtil.showOptionsWindow(30, 100,"KG", txt_user_weight, new OptionsPopupWindow(this));

    }

    private void init_UserHeightUI(){

        txt_user_height = (TextView) findViewById(R.id.txt_user_height_com);

        // Same helper, with bounds 100 and 200 and the label CM.
        optionsUtil.showOptionsWindow(100, 200,"CM", txt_user_height, new OptionsPopupWindow(this));

    }

    private void init_UserSexUI(){

        userSex = (TextView) findViewById(R.id.txt_user_sax_com);

        final ArrayList<String> options = new ArrayList<String>();
        options.add("男");
        options.add("女");
        final OptionsPopupWindow window = new OptionsPopupWindow(this);
        window.setPicker(options);
        window.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes the list, so 0 gives 男 and 1 gives 女.
                String text = options.get(options1);
                userSex.setText(text);
                if(userSex.getText().equals("男")){
                    sex = true;
                }else if(userSex.getText().equals("女")){
                    sex = false;
                }

            }
        });


        userSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                window.showAtLocation(userSex, Gravity.BOTTOM, 0, 0);

            }
        });



    }
    //截取数字
    public  String getNumbers(String content) {
        // Only the first digit run is returned: "170CM" gives "170", "1.75" gives "1", and text
        // without digits gives "".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }



    //日期转换
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        // Produces the birthdate parameter format, for example 1990-05-01; a new formatter is
        // built on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * 友盟统计相关
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, as in SignUpActivity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
