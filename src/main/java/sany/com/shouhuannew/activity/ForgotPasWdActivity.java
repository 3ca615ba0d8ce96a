/*
 * Resets a forgotten password in two server calls. The code button sends the phone number to
 * member/lostpass and disables itself while UtilsCountDown runs; the confirm button sends phone,
 * code and the MD5 of the new password to member/updatepass. Both use HttpUtils GET requests whose
 * callbacks show the server's message in a toast. When updatepass returns a non-zero http_status,
 * the shouhuan preferences are cleared and the login screen is opened.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsCountDown;
import sany.com.shouhuannew.utils.UtilsIntent;
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsUrl;

public class ForgotPasWdActivity extends Activity {
    private EditText  edtxt_forgot_phone ,
            edtxt_forgot_yanzhengma,
            edtxt_forgot_password;
    private TextView  button_enter;  //确认

    private TextView txt_userCode;  //验证码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pas_wd);
        init_ui();
    }

    private void init_ui() {
        edtxt_forgot_phone = (EditText) findViewById(R.id.edtxt_forgot_phone);
        edtxt_forgot_yanzhengma = (EditText) findViewById(R.id.edtxt_forgot_yanzhengma);
        edtxt_forgot_password = (EditText) findViewById(R.id.edtxt_forgot_password);

        button_enter = (TextView) findViewById(R.id.button_forgot_enter);

        txt_userCode = (TextView) findViewById(R.id.txt_forgot_newUsercode_but);

        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userCode = edtxt_forgot_yanzhengma.getText().toString();
                String passWord = edtxt_forgot_password.getText().toString();
                String phone = edtxt_forgot_phone.getText().toString();
                // All three fields must be non-empty before any request is made; otherwise only a
                // toast appears.
                if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(passWord) && !TextUtils.isEmpty(phone)) {
                    HttpUtils httpUtils = new HttpUtils();
                    // Phone and code are URL-encoded, the password goes only as the value
                    // UtilsMD5.md5 returns, and UtilsUrl.key is appended as-is after the
                    // parameters.
                    String url = UtilsUrl.baseUrl + "member/updatepass?mobile=" + Uri.encode(phone) + "&code=" + Uri.encode(userCode) + "&password=" + UtilsMD5.md5(passWord) + UtilsUrl.key;
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            //成功之后 跳转到登陆界面 清空本地存储
                            try {
                                JSONObject j = new JSONObject(responseInfo.result);
                                int http_status = j.getInt("http_status");
                                // An http_status of 0 means failure: only the server message is
                                // shown; any other value is treated as success and mess_success is
                                // read instead.
                                if (http_status == 0) {
                                    String message = j.getString("message");
                                    Toast.makeText(ForgotPasWdActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                } else {
                                    String mess_success = j.getString("mess_success");
                                    Toast.makeText(ForgotPasWdActivity.this, "" + mess_success, Toast.LENGTH_SHORT).show();
                                    // Clears every key in the shouhuan preferences before the
                                    // login screen opens.
                                    SharedPreferences sharedPreferences = getSharedPreferences("shouhuan", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.apply();
                                    UtilsIntent.toClass(ForgotPasWdActivity.this, LoginActivity.class);
                                }
                            } catch (JSONException e) {
                                // A malformed reply or a missing key is only printed, so the user
                                // sees no message.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Network failures show a fixed message; local preferences stay
                            // untouched.
                            Toast.makeText(ForgotPasWdActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(ForgotPasWdActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /* 获取验证码操作*/
        txt_userCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edtxt_forgot_phone.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    // The button is greyed out and disabled before the request is sent, and this
                    // listener leaves it so whatever the outcome; UtilsCountDown.down receives the
                    // same view.
                    txt_userCode.setTextColor(getResources().getColor(R.color.neww));
                    txt_userCode.setBackgroundResource(R.drawable.bt_unable);
                    txt_userCode.setEnabled(false);
                    UtilsCountDown.down(ForgotPasWdActivity.this, txt_userCode);
                    HttpUtils httpUtils = new HttpUtils();
                    // Only the encoded phone and the key are sent; the code comes back by SMS or
                    // similar and is typed in by hand.
                    String url = UtilsUrl.baseUrl + "member/lostpass?mobile=" + Uri.encode(phone) + UtilsUrl.key;
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            //解析返回信息并提示
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // On success the server's message is shown as is; a missing
                                // message key is only printed.
                                String message = jsonObject.getString("message");
                                Toast.makeText(ForgotPasWdActivity.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(ForgotPasWdActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(ForgotPasWdActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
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
