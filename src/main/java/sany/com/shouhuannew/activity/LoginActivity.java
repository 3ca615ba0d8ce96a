/*
 * Login screen that prefills its fields from the saved credentials. On a login click it sends the
 * phone and the MD5 of the password as a GET request. On a parsable reply it saves the returned
 * mobile, the typed password and the user id in the "shouhuan" preferences and opens MainActivity.
 * The activity also acts as an exit target: started with the EXIT extra set to true, it finishes
 * at once without a layout, which MainActivity relies on when the user confirms quitting. Two
 * links open the forgot-password and sign-up screens.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import sany.com.shouhuannew.utils.UtilsIntent;
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsUrl;

public class LoginActivity extends Activity {

    @ViewInject(R.id.login)
    private Button login;

    @ViewInject(R.id.signUp)
    private TextView signUp;

    /**
     * These two fields are not injected; init_ui looks them up, so they stay null until it has
     * run.
     */
    private EditText edtxtusername;
    private EditText edtxtpassword;

    @ViewInject(R.id.forgotPasWd)
    private TextView forgotPaswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 接收是否退出程序，如果退出程序把此Activity也销毁
         */
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // Exit path: analytics is told the process is ending, and the activity finishes before
            // any view or listener is set up.
            MobclickAgent.onKillProcess(this);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            // Injection has to come before init_ui, which dereferences login, signUp and
            // forgotPaswd; init_ui in turn has to run before the prefill below uses the edit
            // texts.
            ViewUtils.inject(this);
            init_ui();
            SharedPreferences sharedPreferences = getSharedPreferences("shouhuan", Context.MODE_PRIVATE);
            String userPhone = sharedPreferences.getString("userPhone", "");
            String userPd = sharedPreferences.getString("userPd", "");
            // The fields are prefilled only when both values were saved; a half-saved pair leaves
            // both fields empty.
            if ((!TextUtils.isEmpty(userPd)) & (!TextUtils.isEmpty(userPhone))) {
                edtxtusername.setText(userPhone);
                edtxtpassword.setText(userPd);
            }
        }
    }

    /**
     * 初始化主要的控件
     */
    private void init_ui() {
        forgotPaswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(LoginActivity.this, ForgotPasWdActivity.class);

            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.toClass(LoginActivity.this, SignUpActivity.class);
            }
        });
        edtxtusername = (EditText) findViewById(R.id.edtxt_username);
        edtxtpassword = (EditText) findViewById(R.id.edtxt_password);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = edtxtusername.getText().toString();
                final String password = edtxtpassword.getText().toString();
                // Both inputs are required; if either is empty, a toast is shown and no request is
                // sent.
                if ((!TextUtils.isEmpty(username)) & (!TextUtils.isEmpty(password))) {
                    String url = UtilsUrl.baseUrl + "login?mobile=" + username + "&password=" + UtilsMD5.md5(password)
                            + UtilsUrl.key;
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Success is judged only by parsing. "data" must hold a string
                                // "mobile" and an int "user_id"; any reply missing them throws
                                // JSONException and is shown as a wrong account or password.
                                String mobile = data.getString("mobile");
                                int user_id = data.getInt("user_id");
                                MobclickAgent.onProfileSignIn(user_id + "");
                                SharedPreferences sharedPreferences = getSharedPreferences("shouhuan", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The mobile number returned by the server is stored, not the
                                // typed username. The password is stored unhashed, and
                                // LoadActivity hashes it again on the next launch. The user id is
                                // stored as a decimal string under "u_id". apply() writes to disk
                                // asynchronously.
                                editor.putString("userPhone", mobile);
                                editor.putString("userPd", password);
                                editor.putString("u_id", Integer.toString(user_id));
                                editor.apply();
                                UtilsIntent.toClass(LoginActivity.this, MainActivity.class);
                            } catch (JSONException e) {
                                Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // On a network failure the user stays on this screen with the inputs
                            // intact, so they can retry.
                            Toast.makeText(LoginActivity.this, "服务器连接失败" + s, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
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
