/*
 * Shows the wristband's daily step, distance and calorie totals and keeps its link-state icon and
 * label in step with the connection. onCreateView loads the step goal, binds the views, registers
 * a broadcast receiver and opens the database executor, while init_state and upData queue read
 * commands on NewAgreementBackgroundThreadManager when the band is connected. The band's answers
 * come back through the InewAgreementListener callbacks: daily totals fill the text views and are
 * sent to the server by updata, and five-minute records are inserted through dbExecutor. Connect
 * and disconnect broadcasts swap the icon and its click action, and a timer broadcast restarts
 * scanning while the band is not connected.
 */
package sany.com.shouhuannew.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ble_fastcode.bluetooth.InewAgreementListener;
import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.model.DailySport;
import com.ixreno.ble_fastcode.model.FMdeviceInfo;
import com.ixreno.ble_fastcode.model.LocalSport;
import com.ixreno.ble_fastcode.task.NewAgreementBackgroundThreadManager;
import com.ixreno.ble_fastcode.task.WriteOneDataTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.shizhefei.db.DBExecutor;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.activity.DeviceBindingActivity;
import sany.com.shouhuannew.entity.SleepEntity;
import sany.com.shouhuannew.utils.UtilsJson;
import sany.com.shouhuannew.utils.UtilsShared;
import sany.com.shouhuannew.utils.UtilsUrl;

public class SportFragment extends Fragment implements InewAgreementListener {
	private TextView txt_step_last;
	private TextView txt_sport_step2;
	private TextView txt_sport_step;
	private TextView txt_sport_Distance;
	private TextView txt_sport_calorie;
	private int tag = 0;
	private String userId;
	/**
	 * Reset to 0 at the start of each daily-data callback and raised after the upload, so each
	 * delivered DailySport triggers at most one updata call from its runnable.
	 */
	private int upTag;
	public ImageView img_link_state;
	public TextView txt_link_state;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sports, container, false);
		// The user id is sent as u_id in the upload URL and stored as the phone field of every
		// five-minute record.
		userId = UtilsShared.getUserID(SportFragment.this.getActivity());
		SharedPreferences preSteps = getActivity().getSharedPreferences(
				"settings", Context.MODE_PRIVATE);
		// The goal must be loaded before init_UI, because init_UI can already queue a daily read
		// whose callback parses target; an empty or absent setting falls back to 10000 steps.
		target = preSteps.getString("steps", "");
		if (TextUtils.isEmpty(target)) {
			target = "10000";
		}
		// Views are bound before initre registers the receiver, since the receiver's handlers
		// write to img_link_state and txt_link_state.
		init_UI(view);
		initre();
		createDB();
		return view;
	}

	/**
	 * One listener reports success, failure and cancel of the share panel as short toasts; it is
	 * passed twice to setListenerList below.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(SportFragment.this.getActivity(), " 分享成功啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			Toast.makeText(SportFragment.this.getActivity(), " 分享失败啦",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

			Toast.makeText(SportFragment.this.getActivity(), " 分享取消了",
					Toast.LENGTH_SHORT).show();

		}
	};
	private ImageView but_share;

	private void init_UI(View view) {
		txt_sport_calorie = (TextView) view.findViewById(R.id.txt_sport_Calorie);
		txt_sport_Distance = (TextView) view
				.findViewById(R.id.txt_sport_Distance);
		txt_sport_step = (TextView) view.findViewById(R.id.txt_sport_step);
		txt_sport_step2 = (TextView) view.findViewById(R.id.txt_sport_step2);

		img_link_state = (ImageView) view.findViewById(R.id.img_link_state);
		txt_link_state = (TextView) view.findViewById(R.id.txt_link_state);
		txt_step_last = (TextView) view.findViewById(R.id.txt_step_last);
		but_share = (ImageView) view.findViewById(R.id.but_share_sport);
		but_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.OpenEditor = true;
				SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
						SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE

				};

				// The share text is built from whatever the three text views show at click time,
				// so it reflects the last daily-data callback, or the layout defaults if none has
				// arrived.
				new ShareAction(getActivity()).setDisplayList(displaylist)
						.withText("我今天走了" + txt_sport_step.getText() + "步,消耗了" +
								txt_sport_calorie.getText() + "卡路里,总计" +
								txt_sport_Distance.getText() + "千米！")
						.withTitle("title")
						.setListenerList(umShareListener, umShareListener)

						.open();
			}
		});
		init_state();
	}

	private void init_state() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Called from init_UI and again from onStart, so the icon and its click action are
				// refreshed each time the fragment becomes visible; when connected a click
				// re-reads data, otherwise it opens DeviceBindingActivity.
				if (getWristBand().isConnected()) {
					img_link_state.setImageResource(R.drawable.icon_refresh);
					txt_link_state.setText("连接中");
					upData();
					img_link_state.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							upData();
							Toast.makeText(getActivity(), "数据已是最新", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					img_link_state.setImageResource(R.drawable.icon_disconnect);
					txt_link_state.setText("断开");
					img_link_state
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity()
											.getApplication(),
											DeviceBindingActivity.class);
									startActivity(intent);
								}
							});
				}

			}
		});

	}

	private void upData() {
		// Queues two commands in order: the daily totals request, then the five-minute data
		// request; their results arrive later through onWristBandReadDailyData and
		// onWristBandReading.
		byte[] bytes = getWristBand().readDialyData();
		WriteOneDataTask task = new WriteOneDataTask(getActivity()
				.getApplication(), bytes);
		NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		byte[] mintunue = getWristBand().writeWristBandMintunue();
		WriteOneDataTask mintunuetask = new WriteOneDataTask(getActivity()
				.getApplication(), mintunue);
		NewAgreementBackgroundThreadManager.getInstance().addTask(mintunuetask);

	}

	private WristBandDevice getWristBand() {
		// The three-argument call passes this fragment as the listener before the one-argument
		// form returns the device object; every device call in the fragment goes through here.
		WristBandDevice.getInstance(getActivity(), null, this);
		return WristBandDevice.getInstance(getActivity());
	}

	@Override
	public void onCharacteristicWriteData() {
	}

	@Override
	public void onWristBandFindNewAgreement(
			final BluetoothDevice bluetoothDevice) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences preMac = getActivity().getSharedPreferences(
						"blue", Context.MODE_PRIVATE);
                //取出Mac地址
				String mac = preMac.getString("mac", "mac");
                //判断搜到的设备Mac地址是否和保存的地址相同
				if (mac.equals(bluetoothDevice.getAddress())) {
					//如果相同则连接，并且进行数据的获取
					getWristBand().connect(bluetoothDevice);
					// The returned command bytes are not queued here; the daily totals are
					// requested again through upData on the connect broadcast.
					getWristBand().readDialyData();
					// After a 2000 ms delay the band's time is requested and the five-minute read
					// is queued, giving the connect call time to complete first.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The fragment may have been detached during the delay, and
							// getActivity would then return null.
							if (getActivity() == null) {
								return;
							}
							byte[] bytes = getWristBand().readWristBandTime();
							WriteOneDataTask task = new WriteOneDataTask(
									getActivity(), bytes);
							NewAgreementBackgroundThreadManager.getInstance().addTask(task);
							fiveMinData();
						}
					}, 2000);

				}
			}
		});
	}

    /**
     * 此处为读取五分钟数据
     */
	private void fiveMinData() {
		byte[] mintunue = getWristBand().writeWristBandMintunue();
		WriteOneDataTask mintunuetask = new WriteOneDataTask(getActivity()
				.getApplication(), mintunue);
		NewAgreementBackgroundThreadManager.getInstance().addTask(
				mintunuetask);

	}

	String target;

	@Override
	public void onWristBandReadDailyData(final DailySport dailySport) {
		// Set on the calling thread before the runnable is posted, so the check further down sees
		// 0 unless another runnable has already run the upload.
		upTag = 0;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				float calorie;
				float distance;
				int stepCount;
				calorie = dailySport.getCalorie(); // 卡路里
				distance = dailySport.getDistance();// 距离 米
				stepCount = dailySport.getSteps(); // 步数
				// Distance arrives in metres; for example 3456 m becomes 3.456 km and is shown as
				// 3.46 by the 0.00 pattern.
				float distanceKm = distance / 1000; // 把距离换算为公里
				DecimalFormat df = new DecimalFormat("0.00");
				if (Double.isNaN(distanceKm)) {
					txt_sport_Distance.setText("0");
				} else {
					String distance1 = df.format(distanceKm);
					txt_sport_Distance.setText("" + distance1);
				}
				txt_sport_calorie.setText("" + df.format(calorie));
				txt_sport_step.setText("" + stepCount + "");
				// Remaining steps are goal minus steps taken, e.g. 10000 - 4500 = 5500; once the
				// goal is passed the value shown becomes negative.
				txt_sport_step2.setText(""
						+ (Integer.parseInt(target) - stepCount));
				//此处为当总步数和设置的目标步数相除
				int all = Integer.parseInt(target);
				// The ratio is scaled to tenths with integer division: 4500 steps against a 10000
				// goal gives 45000 / 10000 = 4, which selects the second message; 11000 steps
				// gives 11 and falls through to default.
				int allTag= stepCount*10/all;
				//根据上行代码判断进行除等于多少，判断出是在哪个区域，然后设置相应的语句
				switch (allTag) {
					case 0:
					case 1:
					case 2:
						txt_step_last.setText("人生就像马拉松，精彩就在后半程");
						break;
					case 3:
					case 4:
					case 5:
						txt_step_last.setText("有走出来的美丽，没有等出来的辉煌");
						break;
					case 6:
					case 7:
					case 8:
						txt_step_last.setText("精神的动力，源于运动");
						break;
					case 9:
					case 10:
						txt_step_last.setText("没有最棒的，只有最好的");
						break;
					default:
						txt_step_last.setText("前进，创造新的奇迹");
						break;
				}
				if (upTag == 0) {
					updata(distance, calorie, stepCount);
					upTag++;
				}
			}
		});

	}
	private SleepEntity sleepEntity;
	private DBExecutor dbExecutor;

	private void createDB() {
		// Must run before onWristBandReading, which inserts through dbExecutor and fills
		// sleepEntity created here.
		dbExecutor = DBExecutor.getInstance(getActivity().getApplication());
		sleepEntity = new SleepEntity();
	}

	@Override
	public void onWristBandReading(final LocalSport localSport) {
		Log.e("sport五分钟数据", UtilsJson.toJson(localSport));
		// The record is turned into JSON and read back by key, so a missing key or non-integer
		// value raises JSONException and the record is not stored.
		String json = UtilsJson.toJson(localSport);
		try {
			JSONObject jsonObject = new JSONObject(json);
			int flag = jsonObject.getInt("flag");
			int steps = jsonObject.getInt("steps");
			int year = jsonObject.getInt("year");
			int month = jsonObject.getInt("month");
			int day = jsonObject.getInt("day");
			int hour = jsonObject.getInt("hour");
			int minute = jsonObject.getInt("minute");
			// The same sleepEntity object is filled and inserted for every record, overwriting the
			// previous values each time.
			sleepEntity.setDay(day);
			sleepEntity.setFlag(flag);
			sleepEntity.setSteps(steps);
			sleepEntity.setYear(year);
			sleepEntity.setMonth(month);
			sleepEntity.setHour(hour);
			sleepEntity.setMinute(minute);
			sleepEntity.setPhone(userId);
			dbExecutor.insert(sleepEntity);
			Log.e("sportfragment", "储存成功");
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "解析失败" + e.toString(),
					Toast.LENGTH_SHORT).show();
			Log.e("MainActivity", "解析失败");
		}

	}

	private void updata(final float distance, final float calorie,
			final int steps) {
		// URL without the key, safe to log
		final String logUrl = UtilsUrl.baseUrl + "memberexercise?u_id="
				+ userId + "&step_num=" + steps + "&mileage=" + distance
				+ "&calorie=" + calorie;
		// The key is appended only to the request URL; logUrl, which the success callback logs,
		// does not contain it.
		final String URL = logUrl + UtilsUrl.key;
		HttpUtils httpUtils = new HttpUtils();
		// The server response is only logged; a failed request is ignored, and the totals are not
		// resent until the next daily-data callback.
		httpUtils.send(HttpRequest.HttpMethod.GET, URL,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e("onSuccess", "" + result);
						Log.e("UtilsUrl.baseUrl", logUrl);
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	@Override
	public void deviceInfoMessage(FMdeviceInfo deviceMessage) {

	}

	public class BlueToothBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the selfie action is matched case-insensitively; the other actions must match
			// the registered strings exactly.
			if ("com.ACTION_SELFIE_DATA".equalsIgnoreCase(intent.getAction())) {
				Toast.makeText(context, "自拍开启", Toast.LENGTH_SHORT).show();
			} else if ("com.WRISTBAND_CONNECT".equals(intent.getAction())) {
				// Mirrors the connected branch of init_state: it sets the refresh icon, requests
				// fresh data and makes a click re-read.
				img_link_state.setImageResource(R.drawable.icon_refresh);
				txt_link_state.setText("连接中");
				upData();
				img_link_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						upData();
						Toast.makeText(getActivity(), "数据已是最新", Toast.LENGTH_SHORT).show();
					}
				});

				Toast.makeText(context, "已连接", Toast.LENGTH_SHORT).show();
			} else if ("com.WRISTBAND_DISCONNECT"
					.equals(intent.getAction())) {
				img_link_state.setImageResource(R.drawable.icon_disconnect);
				txt_link_state.setText("断开");
				img_link_state.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity()
								.getApplication(), DeviceBindingActivity.class);
						startActivity(intent);
					}
				});
				Toast.makeText(context, "已断开", Toast.LENGTH_SHORT).show();
			} else if ("com.ACTION_FIND_PHONE".equals(intent.getAction())) {
				Toast.makeText(context, "找手机", Toast.LENGTH_SHORT).show();
			} else if ("COM.ACTION.TIMESERVICE".equals(intent.getAction())) {
				// Scanning is stopped before being restarted, and only while the band is not
				// connected, so repeated timer broadcasts do not disturb a live connection.
				if (!getWristBand().isConnected()) {
					getWristBand().stopLeScan();
					getWristBand().startLeScan();
					Log.e("COM.ACTION.TIMESERVICE", "COM.ACTION.TIMESERVICE");
				}
			}
        }
	}

	private BlueToothBroadcastReceiver receiver;

	@Override
	public void onStart() {
		super.onStart();
		init_state();
		Log.e("SportFragmentStart", "SportFragmentStart");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistered here rather than in onDestroy because initre registers it in onCreateView,
		// so each view creation and destruction stays paired.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 注册手环状态广播
	 */
	private void initre() {
		receiver = new BlueToothBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ACTION_SELFIE_DATA");
		filter.addAction("com.WRISTBAND_CONNECT");
		filter.addAction("com.WRISTBAND_DISCONNECT");
		filter.addAction("com.ACTION_FIND_PHONE");
		filter.addAction("COM.ACTION.TIMESERVICE");
		// Registered on the activity, so broadcasts reach the receiver only between onCreateView
		// and onDestroyView.
		getActivity().registerReceiver(receiver, filter);
	}
}
