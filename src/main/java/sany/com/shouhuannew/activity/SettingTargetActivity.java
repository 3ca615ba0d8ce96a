/*
 * Lets the user pick a daily step goal and stores it under "steps" in the "settings" preferences
 * file. init_UI shows the saved goal with a step suffix and hands the label to UtilsOption for a
 * 5000 to 25000 picker; init_enter saves the digits from that label when confirmed. Leaving
 * through the back row saves nothing.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsOption;

/**
 * 运动目标设置
 */
public class SettingTargetActivity extends Activity {
    private TextView txt_user_target;
    private TextView txt_target_enter;
    private UtilsOption optionsUtil = new UtilsOption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_target);
        init_UI();
        init_enter();
    }

    /**
     * 初始化控件
     */
    private void init_UI() {
        SharedPreferences preferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // Returns an empty string when no goal has been saved, so the label then shows only the
        // unit suffix.
        String steps = preferences.getString("steps", "");
        txt_user_target = (TextView) findViewById(R.id.txt_user_target);
        txt_user_target.setText(steps + "步");
        //弹窗底部选择窗口
        OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(this);
        // The label and the popup are passed to the helper together with the bounds and the unit;
        // the confirm handler later reads whatever text the helper leaves in that label.
        optionsUtil.showOptionsGoalWindow(5000, 25000, "步", txt_user_target, optionsPopupWindow);
        //点击返回到上一页
        LinearLayout layout_target_backToSettings = (LinearLayout) findViewById(R.id.layout_target_backToSettings);
        layout_target_backToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 进入设置好的值到SharedPreferences,点击之后返回到上一步
     */
    private void init_enter() {
        txt_target_enter = (TextView) findViewById(R.id.txt_target_enter);
        txt_target_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把获取到的值存放到preferences中
                SharedPreferences preferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The unit suffix is stripped before saving, so "12000步" is stored as "12000"; a
                // label without digits stores an empty string.
                editor.putString("steps", getNumbers(txt_user_target.getText().toString()));
                editor.apply();
                onBackPressed();
            }
        });
    }
    /**
     * 服务获取文本框中的数字。
     * @param content 需要转化的文本。
     * @return 数字文本。
     */
    public String getNumbers(String content) {
        // Returns the first run of digits only: the loop body returns on its first match, so
        // "a12b34" gives "12" and a string with no digits gives "".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
