/*
 * Runs a 60-second countdown on a TextView, updating it once per second with the seconds left;
 * when time runs out, the view is re-enabled, restyled and given its request-code label again.
 */
package sany.com.shouhuannew.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import sany.com.shouhuannew.R;

/*
*
*倒计时
* */
public class UtilsCountDown {
    public static void down(final Context context, final TextView button_newCode) {
        // 60000 ms in total, one tick per 1000 ms; the timer is held only in this local variable.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {//计时过程显示
                // Integer division truncates, so 59500 ms left shows 59.
                button_newCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }

            @Override
            public void onFinish() {//计时完毕时触发
                button_newCode.setTextColor(context.getResources().getColor(R.color.white));
                // down never disables the view itself; only onFinish changes its enabled state.
                button_newCode.setEnabled(true);
                button_newCode.setText("获取验证码");
                button_newCode.setBackgroundResource(R.drawable.bt_huoquyanzhengma);
            }
        };
        timer.start();
    }
}
