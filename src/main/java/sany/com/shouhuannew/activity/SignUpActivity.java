/*
 * Registers a new user in two steps driven by two buttons. The code button asks the server to text
 * a verification code to the entered phone number. The sign-up button then sends the phone, the
 * MD5 of the password and the code as a GET request. On a non-zero http_status reply, the returned
 * mobile, the typed password and the returned user_id are saved to the "shouhuan" preferences, and
 * the user is sent to UserInfoComActivity. Nothing forces the code request to come first; sign-up
 * only checks that all three fields are non-empty, and both requests report back through toasts.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsCountDown;
import sany.com.shouhuannew.utils.UtilsIntent;
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsUrl;

//注册界面注册用户
public class SignUpActivity extends Activity {
    /**
     * Despite its view id, this field's text is sent as the verification code parameter.
     */
    @ViewInject(R.id.edtxt_sign_up_name)
    private EditText edcode;
    /**
     * This field holds the phone number, which both requests append after mobile=.
     */
    @ViewInject(R.id.edtxt_sign_up_username)
    private EditText edusername;
    @ViewInject(R.id.edtxt_sign_up_password)
    private EditText edpassword;
    @ViewInject(R.id.button_sign_up)
    private TextView signUp;

    @ViewInject(R.id.txt_newUsercode_but)
    private TextView button_newCode;

    /**
     * Both paths end in mobile=, so the phone number must be appended directly after them, before
     * any other parameter.
     */
    private String registerString="register?mobile=";
    private String smsString="sms?mobile=";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // inject fills the @ViewInject fields from the layout, so it has to come after
        // setContentView and before init_ui, which dereferences them.
        ViewUtils.inject(this);
        init_ui();
    }

    private void init_ui(){
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single | evaluates all three checks; the toast shows if any one of them is
                // empty.
                if(TextUtils.isEmpty(edcode.getText())|
                        TextUtils.isEmpty(edusername.getText())|
                         TextUtils.isEmpty(edpassword.getText())){
                    Toast.makeText(SignUpActivity.this,"请将信息补充完整", Toast.LENGTH_SHORT).show();

                }else{
                    String userCode="&code="+edcode.getText().toString();
                    final String userPd=edpassword.getText().toString();
                    final String userPhone=edusername.getText().toString();
                    // Example: phone 13800000000, password abc and code 1234 give baseUrl +
                    // register?mobile=13800000000&password=<md5 of abc>&code=1234&kuid=555, then
                    // UtilsUrl.key.
                    String url=UtilsUrl.baseUrl+registerString+userPhone+"&password="+UtilsMD5.md5(userPd)+userCode+"&kuid=555"+UtilsUrl.key;
                    HttpUtils httpUtils = new HttpUtils();
                    // The callback runs after the reply arrives, so userPd and userPhone are final
                    // locals that it can capture.
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int http_status = jsonObject.getInt("http_status");
                                // An http_status of 0 means the server refused; its message is
                                // shown and nothing is stored. Any other value is treated as
                                // success.
                                if (http_status == 0) {
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    //保存信息到轻量级文件
                                    int user_id=jsonObject.getInt("user_id");
                                    String mobile=jsonObject.getString("mobile");
                                    // The user id is stored as a string under u_id, next to the
                                    // phone and the plain typed password.
                                    SharedPreferences read=getSharedPreferences("shouhuan",MODE_PRIVATE);
                                    SharedPreferences.Editor editor=read.edit();
                                    editor.putString("userPhone",mobile);
                                    editor.putString("userPd",userPd);
                                    editor.putString("u_id", Integer.toString(user_id));
                                    editor.apply();

                                    UtilsIntent.toClass(SignUpActivity.this, UserInfoComActivity.class);
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or lacks a key only prints the stack
                                // trace; the user gets no toast.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // The library's error text is appended to the failure toast.
                            Toast.makeText(SignUpActivity.this, "服务器连接失败" + s, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        button_newCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_newCode.setTextColor(getResources().getColor(R.color.neww));
                button_newCode.setBackgroundResource(R.drawable.bt_unable);
                // The button is restyled and disabled before the request. This method never
                // re-enables it; it hands the button and activity to UtilsCountDown.down.
                button_newCode.setEnabled(false);
                UtilsCountDown.down(SignUpActivity.this, button_newCode);
                //请求发送验证码
                String phone=edusername.getText().toString();

                // Whatever the phone field holds, including nothing, is appended unchecked.
                String newuserurl=UtilsUrl.baseUrl+smsString+phone+ UtilsUrl.key;

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET, newuserurl, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // The message is shown whether or not the server sent a code;
                            // http_status is not read here.
                            String message=jsonObject.getString("message");
                            Toast.makeText(SignUpActivity.this,message,Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(SignUpActivity.this,"验证码发送失败,请检查网络",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * 友盟统计相关
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each visible period of the screen is
        // reported.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
