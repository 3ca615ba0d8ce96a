/*
 * Splash screen that waits three seconds after becoming visible and then picks the next screen. If
 * a phone and password were saved in the "shouhuan" preferences, it repeats the login request
 * against the server: a response whose data.http_status is 1 opens MainActivity, and every other
 * outcome opens LoginActivity. onCreate loads the saved values into fields, onResume schedules the
 * delayed message, onPause cancels it, and the handler callback does the work. Each branch
 * finishes this activity after starting the next one, so the splash is not left on the back stack.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsUrl;

public class LoadActivity extends Activity {

    /**
     * The only message code the handler acts on; it is also used to cancel the pending message in
     * onPause.
     */
    protected final int GOTO_MAIN_ACTIVITY = 0;

    /**
     * Loaded once in onCreate; an empty string means nothing was saved. The handler reads these
     * fields later.
     */
    private String userPhone;
    private String userPd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        MobclickAgent.updateOnlineConfig(this);

        // LoginActivity writes these keys after a successful login, storing the password as typed;
        // it is hashed only when the URL is built.
        SharedPreferences sharedPreferences = getSharedPreferences("shouhuan", Context.MODE_PRIVATE);
        userPhone = sharedPreferences.getString("userPhone", "");
        userPd = sharedPreferences.getString("userPd", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message is posted again on every resume. The removal in onPause means leaving within
        // 3000 ms does not navigate, and coming back restarts the full three-second wait.
        mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 3000);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(GOTO_MAIN_ACTIVITY);
        MobclickAgent.onPause(this);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it. This field initializer
     * runs while the activity is constructed on the main thread, so the callback can start
     * activities and show toasts.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GOTO_MAIN_ACTIVITY:
                    // Both saved values must be non-empty; if either is missing, the else branch
                    // goes straight to the login screen without any request.
                    if ((!TextUtils.isEmpty(userPd)) & (!TextUtils.isEmpty(userPhone))) {
                        // Same URL shape as the login screen: the phone and the MD5 of the saved
                        // password as query values, followed by UtilsUrl.key appended unchanged.
                        String url = UtilsUrl.baseUrl + "login?mobile=" + userPhone + "&password=" + UtilsMD5.md5(userPd)
                                + UtilsUrl.key;
                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The body must be JSON with a "data" object holding an int
                                    // "http_status". Non-JSON text or a missing key throws
                                    // JSONException and takes the wrong-credentials path below.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    int http_status = data.getInt("http_status");
                                    // Only 1 counts as accepted; any other number is reported as
                                    // an expired login and sends the user back to log in.
                                    if (http_status == 1) {
                                        Intent intent = new Intent(LoadActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(LoadActivity.this, "验证过期，请重新登陆", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.setClass(LoadActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(LoadActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.setClass(LoadActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Network or HTTP failure: the library's message is appended to
                                // the toast, and the user is still sent to the login screen.
                                Toast.makeText(LoadActivity.this, "服务器连接失败" + s, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(LoadActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(LoadActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
            return true;
        }
    });

}
