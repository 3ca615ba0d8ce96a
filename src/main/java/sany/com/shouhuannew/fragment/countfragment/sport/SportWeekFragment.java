/*
 * Shows one week of step records at a time as a seven-point line chart, with totals of calories,
 * distance, steps and active days. The week field is the page number sent to the server. It is 0
 * on opening, raised by the left arrow and lowered by the right arrow no further than 0, and each
 * change calls init_weekdata again. init_weekdata sends a GET request for that page. Its callback
 * drops answers for a page no longer shown, rebuilds the totals and the day count from the
 * records, then draws the chart and fills the text views.
 */
package sany.com.shouhuannew.fragment.countfragment.sport;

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

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.entity.Week;
import sany.com.shouhuannew.utils.UtilsDate;
import sany.com.shouhuannew.utils.UtilsLineChart;
import sany.com.shouhuannew.utils.UtilsShared;
import sany.com.shouhuannew.utils.UtilsUrl;

public class SportWeekFragment extends Fragment {
    private LineChartView lineChart;
    private TextView txt_countTime, txt_countRange, txt_countKaruri, txt_countStep;
    private String userId;
    /**
     * Running totals for the shown page, written only by the request callback. Every page change
     * and every answer sets them back to 0 before adding.
     */
    private int walkcount = 0;
    private double rangecount = 0;
    private double carulicount = 0;
    private ImageView but_left, but_right;
    private TextView txt_Time;
    /**
     * Page number. The right arrow keeps it at 0 or above; the left arrow raises it with no upper
     * check.
     */
    private int week = 0;
    /**
     * Days on the shown page with a nonzero step count. Each response counts them afresh, and a
     * page change clears them too.
     */
    private int tag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_week, container, false);
        // Read once per created view and placed in every URL this view sends.
        userId = UtilsShared.getUserID(getActivity());

        init_ui(view);
        // These run after init_ui has already sent the first request. The callback zeroes the
        // totals itself before adding, so the order does not change the result.
        carulicount = 0;
        rangecount = 0;
        walkcount = 0;
        return view;
    }

    private void init_ui(View view) {
        lineChart = (LineChartView) view.findViewById(R.id.lineChart_sport_week);
        txt_countTime = (TextView) view.findViewById(R.id.txt_sport_week_countTime);
        txt_countRange = (TextView) view.findViewById(R.id.txt_sport_week_countRange);
        txt_countKaruri = (TextView) view.findViewById(R.id.txt_sport_week_countKaruri);
        txt_countStep = (TextView) view.findViewById(R.id.txt_sport_week_countStep);
        but_left = (ImageView) view.findViewById(R.id.but_sport_week_left);
        but_right = (ImageView) view.findViewById(R.id.but_sport_week_right);
        txt_Time = (TextView) view.findViewById(R.id.txt_sport_week_time);
        // The label shows the page number itself, so the opening page reads 第0周.
        txt_Time.setText("第"+week+"周");

        // going left moves one page further into the past
        but_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lineChart.dismiss();
                            try {
                                carulicount = 0;
                                rangecount = 0;
                                walkcount = 0;
                                // week changes before init_weekdata is called. The callback's page
                                // != week check then rejects any answer still on its way for the
                                // previous page.
                                week++;
                                init_weekdata(week);
                                txt_Time.setText("第" + week + "周");
                                tag = 0;
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            }
                    }
                });
            }
        });
        but_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("weeksport2", ""+week);
                // Page 0 is the newest, so the right arrow does nothing there.
                if(week>0){
                    lineChart.dismiss();
                    Log.e("weeksport", ""+week);
                    try {
                        carulicount = 0;
                        rangecount = 0;
                        walkcount = 0;
                        week--;
                        init_weekdata(week);
                        txt_Time.setText("第" + week + "周");
                        tag = 0;
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // First load, for page 0.
        init_weekdata(week);
    }

    private void init_weekdata(int page) {
        // page goes into the query as it is, so the opening request carries page=0. The type value
        // is the same for every request.
        String url = UtilsUrl.baseUrl + "memberexercise/memexeruidweek?u_id=" + userId + "&type=下&page=" + page + UtilsUrl.key;
        Log.e("sportweekUlr", url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            // Per-weekday step values. They belong to this callback object, so each request starts
            // from 0, and a weekday with no record stays 0.
            float zhouyi1 = 0;
            float zhouer1 = 0;
            float zhousan1 = 0;
            float zhousi1 = 0;
            float zhouwu1 = 0;
            float zhouliu1 = 0;
            float zhouri1 = 0;
            // Labels run Sunday to Saturday, the same order as mValuesOne1 below.
            String mLabelsOne1[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // drop the answer for a page no longer shown, or once the view has left
                if (getActivity() == null || page != week) {
                    return;
                }
                String json = responseInfo.result;
                try {
                    JSONObject jo = new JSONObject(json);
                    // A body that is not JSON, or has no data array, throws JSONException. It is
                    // caught below, so nothing is drawn and the text views keep what they last
                    // showed.
                    JSONArray ja = jo.getJSONArray("data");
                    // the totals are this answer's alone, even if the page was asked for twice
                    carulicount = 0;
                    rangecount = 0;
                    walkcount = 0;
                    tag = 0;
                    for (int i = 0; i < ja.length();i++){
                        JSONObject o = ja.getJSONObject(i);
                        Week w = new Week();
                        w.getWeek(o);
                        double calorie = w.getCalorie();
                        double mileage = w.getMileage();
                        int step_num = w.getStep_num();
                        String create_date = w.getCreate_date();
                        String weeks = UtilsDate.getWeeks(create_date);
                        // Records are placed by the weekday text from UtilsDate.getWeeks. Sunday
                        // is matched as 周天, not as the label text 周日. Text that matches no case
                        // adds only to the totals. A later record for the same weekday replaces
                        // the earlier chart point.
                        switch (weeks){
                            case "周天":
                                zhouri1 = w.getStep_num();
                                break;
                            case "周一":
                                zhouyi1 = w.getStep_num();
                                break;
                            case "周二":
                                zhouer1 = w.getStep_num();
                                break;
                            case "周三":
                                zhousan1 = w.getStep_num();
                                break;
                            case "周四":
                                zhousi1 = w.getStep_num();
                                break;
                            case "周五":
                                zhouwu1 = w.getStep_num();
                                break;
                            case "周六":
                                zhouliu1 = w.getStep_num();
                                break;
                        }

                        // The totals keep each record's fraction: mileage 1.6 and 2.7 add as 4.3.
                        carulicount += calorie;
                        rangecount += mileage;
                        walkcount += step_num;
                    }

                    // Sunday first, matching mLabelsOne1.
                    float[] mValuesOne1 = new float[]{zhouri1, zhouyi1, zhouer1, zhousan1, zhousi1, zhouwu1, zhouliu1};
                    // count the days that have any steps
                    for (int i =0;i<mValuesOne1.length;i++){
                        // For example, steps on Monday and Friday only give tag = 2.
                        if(mValuesOne1[i]!=0){
                            tag++;
                            Log.e("tag", ""+tag);
                        }
                    }
                    // Draws the seven points against the weekday labels. The two numbers are
                    // passed to the helper unchanged.
                    UtilsLineChart.initLine(getActivity(),lineChart,mLabelsOne1,mValuesOne1,16000,2000);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calories are shown in thousands with two decimals: a total of 2500
                            // becomes 2.5, shown as 2.50, and no records give 0.00. A NaN total,
                            // from any NaN calorie value, is shown as 0.
                            double v = carulicount / 1000.0;
                            if(Double.isNaN(v)) {
                                txt_countKaruri.setText(0+ "千卡");
                            }else {
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                String format = decimalFormat.format(v);
                                txt_countKaruri.setText(format + "千卡");
                            }
                            // The cast applies before the division, so this is integer division.
                            // 4300.9 becomes 4300, then 4, and any total under 1000 shows 0.
                            txt_countRange.setText((int) rangecount / 1000 + "千米");
                            txt_countStep.setText(walkcount + "步");
                            txt_countTime.setText(tag + "天");
                        }
                    });
                } catch (JSONException e) {
                    // Parse errors are only printed. No message is shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // If the fragment has been detached, there is no context for the Toast, so the
                // failure is ignored.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "服务器繁忙", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
