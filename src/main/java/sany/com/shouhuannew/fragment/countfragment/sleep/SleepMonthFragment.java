/*
 * Shows one month of sleep records for the stored user as a 31-point line chart of daily sleep,
 * with total, deep and light sleep text and a 高/低 quality mark. onCreateView reads the user ID and
 * calls init_ui, which binds the views, wires the two arrow buttons and loads the current month
 * through init_mdata. Each arrow click moves the shared month field within 1 to the current month,
 * clears the chart and the totals, and sends a new request. That request's callback fills a fresh
 * set of day slots, adds the records into the shared totals and draws the result. A reply is drawn
 * only while its month still equals the month field, so a late reply for a month the user has left
 * is dropped.
 */
package sany.com.shouhuannew.fragment.countfragment.sleep;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.view.LineChartView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.entity.Week;
import sany.com.shouhuannew.utils.UtilsDate;
import sany.com.shouhuannew.utils.UtilsLineChart;
import sany.com.shouhuannew.utils.UtilsShared;
import sany.com.shouhuannew.utils.UtilsUrl;

public class SleepMonthFragment extends Fragment {
    private LineChartView lineChart;

    private TextView txt_Time,txt_countTime,txt_deepTime,txt_lightTime,txt_sleepQuality;

    /**
     * Read once when the fragment is built, so a fragment that lives past a month boundary keeps
     * its starting month; the right arrow re-reads the current month for its upper bound on each
     * click.
     */
    private int month = Integer.parseInt(UtilsDate.getNowMM());

    private ImageView but_left,but_right;

    private String userId;

    /**
     * These are running totals for the loaded month. onSuccess zeroes them before it adds its
     * records, and so does each month change. tag receives the number of records returned.
     */
    private int lightSleep_M = 0,deepSleep_M = 0,tag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_month,container,false);
        // userId is fixed here and goes into every request URL that init_mdata builds.
        userId = UtilsShared.getUserID(getActivity());
        init_ui(view);
        return view;
    }

    private void init_ui(View view){
        lineChart = (LineChartView) view.findViewById(R.id.lineChart_sleep_month);
        but_left = (ImageView) view.findViewById(R.id.but_sleep_month_left);
        but_right = (ImageView) view.findViewById(R.id.but_sleep_month_right);
        txt_Time = (TextView) view.findViewById(R.id.txt_sleep_month_time);
        txt_countTime = (TextView) view.findViewById(R.id.txt_sleep_month_countTime);
        txt_deepTime = (TextView) view.findViewById(R.id.txt_sleep_month_deepSleepTime);
        txt_lightTime = (TextView) view.findViewById(R.id.txt_sleep_month_lightSleepTime);
        txt_sleepQuality = (TextView) view.findViewById(R.id.txt_sleep_month_sleepQuality);

        // Shows the month number with the suffix 月, e.g. 3 shows as 3月; both arrows set this label
        // the same way after changing month.
        txt_Time.setText(month+"月");

        but_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.runOnUiThread runs the task at once when it is called from the UI
                // thread, as a click is, so the month changes before onClick returns.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // months run from 1 up to the current month
                        if(month>1){
                            // Dismisses the old month's chart before the new request is sent.
                            lineChart.dismiss();
                            try {
                                lightSleep_M = 0;
                                deepSleep_M =0;
                                // The field must change here so the next click steps from the
                                // month now shown.
                                month --;
                                init_mdata(month);
                                txt_Time.setText(month+"月");
                            } catch (Exception e) {
                                Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        but_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("month", month + "");
                // The upper bound is the current month, read again on each click, so when month
                // already equals it a click does nothing.
                if(month <(Integer.parseInt(UtilsDate.getNowMM()))){
                    lineChart.dismiss();
                    Log.e("right","right");
                    try {
                        lightSleep_M = 0;
                        deepSleep_M = 0;
                        month++;
                        init_mdata(month);
                        txt_Time.setText(month+"月");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Initial load for the month set at construction; its result arrives later through the
        // callback in init_mdata.
        init_mdata(month);
    }

    private void init_mdata(int months){
        String url;
        String fm;
        // Pads the month to two digits: 3 becomes 03 and 11 stays 11, so the query carries the
        // year followed by a two-digit month.
        if(months<10){
            fm = "0"+months;
        }else {
            fm = Integer.toString(months);
        }
        // The year always comes from UtilsDate.getNowYY(), so stepping through months never
        // reaches into another year.
        url = UtilsUrl.baseUrl+"membersleep/memberdleepmonth?u_id="+userId+"&time="+UtilsDate.getNowYY()+""+fm+ UtilsUrl.key;//进行验证和获取数据
        Log.e("sleepmonthUlr", url);

        HttpUtils httpUtils = new HttpUtils();
        // Each call builds a new callback, so its day slots below start at zero for every request
        // and never carry values from an earlier month.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            // 31 labels, one per chart point; only days 1, 4, 7 and so on up to 31 carry text, and
            // the blanks keep each label at the same index as its day value.
            private String mlabels[] = { "01","", "","04","", "", "07","", "", "10","", "", "13","", "", "16","", "", "19","", "", "22","", "", "25","", "", "28","","","31" };
            // Slot riN holds day N's value; a day with no record, or a day past the end of the
            // month, stays 0 and is drawn as 0.
            private float ri1 = 0,ri2 = 0,ri3 = 0,ri4 = 0,ri5 = 0,ri6 = 0,ri7 = 0,ri8 = 0,ri9 = 0,ri10 = 0,
                    ri11 = 0,ri12 = 0,ri13 = 0,ri14 = 0,
                    ri15 = 0,ri16 = 0,ri17 = 0,ri18 = 0,ri19 = 0,ri20 = 0,
                    ri21 = 0,ri22 = 0,ri23 = 0,ri24 = 0,ri25 = 0,ri26 = 0,
                    ri27 = 0,ri28 = 0,ri29 = 0,ri30 = 0,ri31 = 0;
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // drop the answer for a month no longer shown, or once the view has left
                if (getActivity() == null || months != month) {
                    return;
                }
                String json = responseInfo.result;
                String create_date;
                try {
                    // The reply must be an object with a data array; a missing key or a malformed
                    // body throws JSONException, which is caught below, so nothing is drawn and
                    // the texts are not updated.
                    JSONArray data = new JSONObject(json).getJSONArray("data");
                    // the totals are this answer's alone, even if the month was asked for twice
                    lightSleep_M = 0;
                    deepSleep_M = 0;
                    tag = data.length();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        Week week = new Week();
                        // Week.getSleep fills the record from the JSON object; the getters below
                        // then read its deep sleep, light sleep and creation date.
                        week.getSleep(object);
                        int light_sleep = week.getLight_sleep();
                        int deep_sleep = week.getDeep_sleep();
                        create_date = week.getCreate_date();
                        // Only a day string from 01 to 31 selects a slot; any other string matches
                        // no case, so that record counts toward the totals but adds no chart
                        // point.
                        String day = UtilsDate.getday(create_date);
                        switch (day) {
                            case "01":
                                // A day's value is (deep + light) / 60.0, e.g. 300 and 150 give
                                // 7.5; when two records fall on the same day, the later one
                                // replaces the earlier one in its slot.
                                ri1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "02":
                                ri2 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "03":
                                ri3 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "04":
                                ri4 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "05":
                                ri5 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "06":
                                ri6 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "07":
                                ri7 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "08":
                                ri8 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "09":
                                ri9 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "10":
                                ri10 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;

                            case "11":
                                ri11 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "12":
                                ri12 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "13":
                                ri13 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "14":
                                ri14 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;

                            case "15":
                                ri15 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "16":
                                ri16 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "17":
                                ri17 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "18":
                                ri18 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "19":
                                ri19 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "20":
                                ri20 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;

                            case "21":
                                ri21 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "22":
                                ri22 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "23":
                                ri23 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "24":
                                ri24 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "25":
                                ri25 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "26":
                                ri26 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;

                            case "27":
                                ri27 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "28":
                                ri28 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "29":
                                ri29 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "30":
                                ri30 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;

                            case "31":
                                ri31 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                        }
                        // The totals add every record, so two records on one day both count here
                        // even though the chart keeps only the last one.
                        deepSleep_M += deep_sleep;
                        lightSleep_M += light_sleep;
                    }
                    // Index i holds day i+1, matching mlabels index for index.
                    float[] mValuesOne1 = { ri1,ri2,ri3,ri4,ri5,ri6,ri7,ri8,ri9,ri10,ri11,ri12,ri13,ri14,ri15,ri16,ri17,ri18,ri19,ri20,ri21,ri22,ri23,ri24,ri25,ri26,
                        ri27,ri28,ri29,ri30,ri31};
                    Log.e("1718",ri17+"------------------"+ri18);
                    // Draws the 31 day values on lineChart against the labels above.
                    UtilsLineChart.initLine(getActivity(), lineChart, mlabels, mValuesOne1, 12, 2);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each total is multiplied by 60 and cut to an int before change reads
                            // it as seconds; a light total of 95 becomes 5700 and shows 1小时35分钟.
                            txt_lightTime.setText(""+change((int) getMins(lightSleep_M)));
                            txt_deepTime.setText(""+change((int) getMins(deepSleep_M)));
                            txt_countTime.setText(""+change((int) getMins(deepSleep_M+lightSleep_M)));
                            try {
                                // Quality is 高 when deep sleep is more than a quarter of all
                                // sleep: deep 300 with light 450 gives 0.4, so 高. The double cast
                                // keeps the division from being integer division. With no records
                                // the ratio is 0/0.0, which is NaN; that compares false and shows
                                // 低 without throwing.
                                if(deepSleep_M/(deepSleep_M+(double)lightSleep_M)>0.25){
                                    txt_sleepQuality.setText("高\n");
                                }else {
                                    txt_sleepQuality.setText("低\n");
                                }
                            } catch (Exception e) {
                                Log.e("Exception",e.toString());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A reply that arrives after the fragment has left its activity shows no toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "数据下载失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Multiplies by 60; callers use it to turn the summed totals into the second count that change
     * expects.
     */
    private double getMins(double d){
        return d*60;
    }
    /**
     * Formats a second count as hours 小时 and minutes 分钟; any remainder under a minute is not
     * shown. For example, 27000 gives 7小时30分钟 and 1500 gives 0小时25分钟. Values under 3600 take the
     * minutes-only branch, so hours stay 0.
     */
    public static String change(int second){
        int h = 0,d = 0,s = 0;
        // temp is the part left after whole hours, e.g. 5430 leaves 1830.
        int temp = second%3600;
        // From one hour upward, minutes come from temp: 5430 gives 1 hour and 30 minutes, while a
        // remainder under 60, as in 3630, leaves minutes at 0.
        if(second>=3600){
            h = second/3600;
            if(temp!=0){
                if(temp>=60){
                    d = temp/60;
                    if(temp%60!=0){
                        s = temp%60;
                    }
                }
            }
        }else {
            // Below an hour, minutes are second / 60 with the fraction dropped, so 59 shows
            // 0小时0分钟.
            d = second/60;
            if(second%60!=0){
                s = second%60;
            }
        }
        return h+"小时"+d+"分钟";
    }
}
