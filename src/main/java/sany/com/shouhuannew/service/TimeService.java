/*
 * Started service that sends a COM.ACTION.TIMESERVICE broadcast through a handler created with the
 * service, first one minute after creation and then every minute. It runs until destroyed, which
 * removes the pending tick. Binding returns null.
 */
package sany.com.shouhuannew.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 定时广播,SportFragment收到后在未连接时重新搜索手环
 */
public class TimeService extends Service {

    private static final long INTERVAL = 60 * 1000;

    private Handler handler = new Handler();

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent("COM.ACTION.TIMESERVICE"));
            // Re-posting from inside run keeps the chain going. Each next tick is timed from the
            // moment this one ran.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(tick, INTERVAL);
    }

    @Override
    public void onDestroy() {
        // Without this removal the runnable would keep firing after the service is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
