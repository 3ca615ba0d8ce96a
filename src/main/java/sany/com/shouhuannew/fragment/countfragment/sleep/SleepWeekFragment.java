/*
 * Shows one page of weekly sleep records for the stored user as a seven-point line chart from
 * Sunday to Saturday, with total, deep and light sleep text and a 高/低 quality mark. onCreateView
 * reads the user ID and calls init_ui, which binds the views, wires the arrows and loads page 0
 * through init_weekdata. The left arrow raises the shared week field and the right arrow lowers
 * it, never below 0; each one clears the chart and the totals and requests that page. The callback
 * sums the records into the shared totals, fills a fresh slot for each weekday and draws them, but
 * only while its page still equals week.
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

public class SleepWeekFragment extends Fragment {
    private LineChartView lineChart;

    private TextView txt_Time,txt_countTime,txt_deepTime,txt_lightTime,txt_sleepQuality;

    private ImageView but_left,but_right;

    /**
     * week is the page sent to the server, and the view starts at 0. deepSleep and lightSleep are
     * running totals that each answer zeroes before it adds its records.
     */
    private int week = 0,deepSleep=0,lightSleep=0;

    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_week,container,false);
        userId = UtilsShared.getUserID(getActivity());
        init_ui(view);
        return view;
    }

    private void init_ui(View view){
        lineChart = (LineChartView) view.findViewById(R.id.lineChart_sleep_week);
        but_left = (ImageView) view.findViewById(R.id.but_sleep_week_left);
        but_right = (ImageView) view.findViewById(R.id.but_sleep_week_right);
        txt_Time = (TextView) view.findViewById(R.id.txt_sleep_week_time);
        txt_countTime = (TextView) view.findViewById(R.id.txt_sleep_week_countTime);
        txt_deepTime = (TextView) view.findViewById(R.id.txt_sleep_week_deepSleepTime);
        txt_lightTime = (TextView) view.findViewById(R.id.txt_sleep_week_lightSleepTime);
        txt_sleepQuality = (TextView) view.findViewById(R.id.txt_sleep_week_sleepQuality);

        // The label shows the page number itself, so the first view reads 第0周.
        txt_Time.setText("第"+week+"周");

        but_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lineChart.dismiss();
                        try {
                            deepSleep = 0;
                            lightSleep = 0;
                            // The left arrow has no upper bound; each click asks for the next
                            // higher page.
                            week++;
                            init_weekdata(week);
                            txt_Time.setText("第"+week+"周");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        but_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sleepweek2", week + "");
                // 0 is the lowest page, so at page 0 the right arrow does nothing.
                if(week >0){
                    lineChart.dismiss();
                    Log.e("sleepweek", week + "");
                    try {
                        deepSleep = 0;
                        lightSleep = 0;
                        week--;
                        init_weekdata(week);
                        txt_Time.setText("第"+week+"周");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        init_weekdata(week);
    }

    private void init_weekdata(int page){
        // type is always 下, and page is the value of week when the call is made; the reply is
        // checked against week again when it arrives.
        String url = UtilsUrl.baseUrl+"membersleep/memberdleepweek?u_id="+userId+"&type=下&page="+page+UtilsUrl.key;//进行验证和获取数据
        Log.e("sleepweekUlr",url);

        HttpUtils httpUtils = new HttpUtils();
        // Each request gets a new callback, so the weekday slots below start at zero and a day
        // without a record is drawn as 0.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            float zhouri1 = 0,zhouyi1 = 0,zhouer1 = 0,zhousan1 = 0,zhousi1 = 0,zhouwu1 = 0,zhouliu1 = 0;
            // Labels run Sunday first; the values array built after the loop uses the same order.
            private String mLabelsOne1[] = { "周日", "周一", "周二", "周三", "周四", "周五" , "周六" };
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // drop the answer for a page no longer shown, or once the view has left
                if (getActivity() == null || page != week) {
                    return;
                }
                String json = responseInfo.result;
                String create_date;
                try {
                    JSONArray data = new JSONObject(json).getJSONArray("data");
                    // the totals are this answer's alone, even if the page was asked for twice
                    lightSleep = 0;
                    deepSleep = 0;
                    for (int i=0;i<data.length();i++){
                        JSONObject object = data.getJSONObject(i);

                        // This local Week named week hides the week page field for the rest of the
                        // loop body, so inside the loop week means the record, not the page.
                        Week week = new Week();
                        week.getSleep(object);
                        int deep_sleep = week.getDeep_sleep();
                        int light_sleep = week.getLight_sleep();
                        create_date = week.getCreate_date();
                        // getWeeks turns the creation date into a weekday name. The Sunday slot is
                        // filled only when it returns 周天, and a name that matches no case is left
                        // out of the chart but still added to the totals.
                        String weeks = UtilsDate.getWeeks(create_date);
                        switch (weeks){
                            case "周天":
                                // Each slot takes (deep + light) / 60.0, e.g. 420 + 60 gives 8.0;
                                // a later record on the same weekday overwrites the earlier one.
                                zhouri1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "周一":
                                zhouyi1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "周二":
                                zhouer1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "周三":
                                zhousan1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "周四":
                                zhousi1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "周五":
                                zhouwu1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;
                            case "周六":
                                zhouliu1 = (float) (((week.getDeep_sleep()+week.getLight_sleep())/60.0));
                                break;

                        }
                        // The totals include every record, even those the chart skips or
                        // overwrites.
                        lightSleep += light_sleep;
                        deepSleep += deep_sleep;
                    }
                    float[] mValuesOne1 = { zhouri1, zhouyi1, zhouer1, zhousan1, zhousi1 , zhouwu1,zhouliu1};

                    UtilsLineChart.initLine(getActivity(),lineChart,mLabelsOne1,mValuesOne1,12,2);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same conversion as in the month view: a total of 480 becomes 28800
                            // seconds and shows 8小时0分钟.
                            txt_lightTime.setText(""+change((int) getMins(lightSleep))+"");
                            txt_deepTime.setText(""+change((int) getMins(deepSleep))+"");
                            txt_countTime.setText(""+change((int) getMins(deepSleep+lightSleep))+"");

                            try {
                                // The mark is 高 once deep sleep is more than a quarter of the
                                // total; 120 out of 480 is exactly 0.25 and shows 低, and an empty
                                // page gives NaN and also shows 低.
                                if(deepSleep/(deepSleep+(double)lightSleep)>0.25){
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
                Toast.makeText(getActivity(),"数据下载失败",Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Multiplies by 60 so the totals reach change as seconds.
     */
    private double getMins(double d){
        return d*60;
    }
    /**
     * Formats seconds as hours and minutes and drops any leftover seconds: 5400 gives 1小时30分钟,
     * 3630 gives 1小时0分钟 and 90 gives 0小时1分钟.
     */
    public static String change(int second){
        // temp holds what is left after whole hours, and only the hour branch reads it.
        int h = 0,d = 0,s = 0,temp = second%3600;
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
            d = second/60;
            if(second%60!=0){
                s = second%60;
            }
        }
        return h+"小时"+d+"分钟";
    }
}
