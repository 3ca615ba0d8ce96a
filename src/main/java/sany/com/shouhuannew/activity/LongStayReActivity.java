/*
 * Screen with seven checkboxes whose states persist in the "settings" preferences under keys
 * checkBox1 to checkBox7. init_ui loads the states, with a default of true, so a first visit shows
 * every box checked. One row saves all seven and goes back; another row goes back without saving,
 * discarding any toggles because the next visit reloads from the preferences.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import sany.com.shouhuannew.R;

public class LongStayReActivity extends Activity {

    /**
     * All seven checkbox fields are filled by ViewUtils.inject in onCreate and are null before it
     * runs.
     */
    @ViewInject(R.id.checkbox1)
    private CheckBox checkBox1;

    @ViewInject(R.id.checkbox2)
    private CheckBox checkBox2;

    @ViewInject(R.id.checkbox3)
    private CheckBox checkBox3;

    @ViewInject(R.id.checkbox4)
    private CheckBox checkBox4;

    @ViewInject(R.id.checkbox5)
    private CheckBox checkBox5;

    @ViewInject(R.id.checkbox6)
    private CheckBox checkBox6;

    @ViewInject(R.id.checkbox7)
    private CheckBox checkBox7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_stay_re);
        // Must run before init_ui, which calls setChecked on the injected checkboxes.
        ViewUtils.inject(this);
        init_ui();
        backToSettings();
        enterAndback();


    }

    private void enterAndback() {
        LinearLayout layout_repeat_enter = (LinearLayout) findViewById(R.id.layout_repeat_enter);
        layout_repeat_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All seven states are written together, each under the same key that init_ui
                // reads back.
                SharedPreferences sharedPreferences = LongStayReActivity.this.getSharedPreferences("settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("checkBox1",checkBox1.isChecked());
                editor.putBoolean("checkBox2",checkBox2.isChecked());
                editor.putBoolean("checkBox3",checkBox3.isChecked());
                editor.putBoolean("checkBox4",checkBox4.isChecked());
                editor.putBoolean("checkBox5",checkBox5.isChecked());
                editor.putBoolean("checkBox6",checkBox6.isChecked());
                editor.putBoolean("checkBox7",checkBox7.isChecked());
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // reopened screen already sees the new values.
                editor.apply();
                LongStayReActivity.this.onBackPressed();
            }
        });
    }

    private void init_ui() {
        // Missing keys default to true, so an unset box shows as checked until a save stores
        // false.
        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        boolean checkBox1s = sharedPreferences.getBoolean("checkBox1", true);
        boolean checkBox2s = sharedPreferences.getBoolean("checkBox2", true);
        boolean checkBox3s = sharedPreferences.getBoolean("checkBox3", true);
        boolean checkBox4s = sharedPreferences.getBoolean("checkBox4", true);
        boolean checkBox5s = sharedPreferences.getBoolean("checkBox5", true);
        boolean checkBox6s = sharedPreferences.getBoolean("checkBox6", true);
        boolean checkBox7s = sharedPreferences.getBoolean("checkBox7", true);

        checkBox1.setChecked(checkBox1s);
        checkBox2.setChecked(checkBox2s);
        checkBox3.setChecked(checkBox3s);
        checkBox4.setChecked(checkBox4s);
        checkBox5.setChecked(checkBox5s);
        checkBox6.setChecked(checkBox6s);
        checkBox7.setChecked(checkBox7s);
    }

    private void backToSettings() {
        LinearLayout layout_longRepeat_backToSettings = (LinearLayout) findViewById(R.id.layout_longRepeat_backToSettings);
        layout_longRepeat_backToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Leaves without writing anything.
               LongStayReActivity.this.onBackPressed();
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
