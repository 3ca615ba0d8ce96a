/*
 * Shows one month of step records for the current year as a line chart, with totals of calories,
 * distance, steps and active days. onCreateView reads the user id and calls init_ui, which finds
 * the views, wires the two arrows and asks for the current month. Each arrow moves the month field
 * within 1 to the current month and calls init_mdata again. init_mdata sends a GET request, and
 * its callback sums the records into the shared total fields and the tag count, then draws the
 * chart and fills the text views. An answer whose month no longer equals the month field is
 * dropped, so an older request cannot overwrite the shown month.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.entity.Week;
import sany.com.shouhuannew.utils.UtilsDate;
import sany.com.shouhuannew.utils.UtilsLineChart;
import sany.com.shouhuannew.utils.UtilsShared;
import sany.com.shouhuannew.utils.UtilsUrl;

public class SportMonthFragment extends Fragment {
    private LineChartView lineChart;
    private TextView txt_countTime, txt_countRange, txt_countKaruri, txt_countStep;
    private String userId;
    /**
     * Running totals for the shown month, written only by the request callback. They live on the
     * fragment rather than in the callback, so every month change and every answer sets them back
     * to 0 before adding.
     */
    private int walkcount_m = 0;
    private double rangecount_m = 0;
    private double carulicount_m = 0;
    private ImageView but_left, but_right;
    private TextView txt_Time;
    /**
     * Shown month, kept between 1 and the current month by the arrows. UtilsDate.getNowMM() must
     * return text that parses as an integer, or creating the fragment throws
     * NumberFormatException.
     */
    private int month = Integer.parseInt(UtilsDate.getNowMM());
    /**
     * Number of days in the shown month with a nonzero step count. Each response counts them
     * afresh, and loading another month sets it back to 0 too.
     */
    private int tag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_month, container, false);
        // Read once per created view; every later URL for this view uses this value.
        userId = UtilsShared.getUserID(getActivity());

        init_ui(view);
        // These run after init_ui has already sent the first request. The callback zeroes the
        // totals again before adding, so the result is the same whichever finishes first.
        carulicount_m = 0;
        rangecount_m = 0;
        walkcount_m = 0;
        return view;
    }

    private void init_ui(View view) {
        lineChart = (LineChartView) view.findViewById(R.id.lineChart_sport_month);
        txt_countTime = (TextView) view.findViewById(R.id.txt_sport_month_countTime);
        txt_countRange = (TextView) view.findViewById(R.id.txt_sport_month_countRange);
        txt_countKaruri = (TextView) view.findViewById(R.id.txt_sport_month_countKaruri);
        txt_countStep = (TextView) view.findViewById(R.id.txt_sport_month_countStep);
        but_left = (ImageView) view.findViewById(R.id.but_sport_month_left);
        but_right = (ImageView) view.findViewById(R.id.but_sport_month_right);
        txt_Time = (TextView) view.findViewById(R.id.txt_sport_month_time);
        // The label is the month number followed by 月, for example 3月 for March.
        txt_Time.setText(month + "月");
        but_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops at January. The year in the URL is always the current one, so
                        // going lower would send the time suffix "00".
                        if (month > 1) {
                            lineChart.dismiss();
                            try {
                                // The totals are fields that each response adds to; they are
                                // cleared before the next month is requested, and again when its
                                // answer arrives.
                                carulicount_m = 0;
                                rangecount_m = 0;
                                walkcount_m = 0;
                                // month changes before init_mdata is called. The callback's months
                                // != month check then accepts this request and rejects any answer
                                // still on its way for the old month.
                                month--;
                                init_mdata(month);
                                txt_Time.setText(month + "月");
                                tag = 0;
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        but_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never moves past the current month. The bound is read again on each click, so it
                // follows the clock if the month changes while the screen is open.
                if(month<Integer.parseInt(UtilsDate.getNowMM())) {
                    lineChart.dismiss();
                    try {
                        carulicount_m = 0;
                        rangecount_m = 0;
                        walkcount_m = 0;
                        month++;
                        init_mdata(month);
                        txt_Time.setText(month + "月");
                        tag = 0;
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // First load, for the month the field was created with.
        init_mdata(month);
    }

    /**
     * Loads one month of the current year. months is zero-padded to two digits and appended to the
     * year for the time parameter: 3 gives the year followed by "03", and 11 gives the
     * year followed by "11".
     */
    private void init_mdata(int months) {
        String fm;
        if (months < 10) {
                   fm = "0" + months;
        } else {
            fm = Integer.toString(months);
        }

        // The year is read when the request is built, and a new HttpUtils is made for each
        // request. For month 11 the time value is the current year followed by 11.
        String url = UtilsUrl.baseUrl + "memberexercise/memexeruidmonth?u_id=" + userId + "&time=" + UtilsDate.getNowYY() + fm + UtilsUrl.key;
        Log.e("sportmonthUlr", url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            // Per-day step values for days 1 to 31. They belong to this one callback object, so
            // each request starts from 0 (the default for float fields), and a day with no record
            // stays 0 on the chart.
            float r1,r2,r3,r4,r5,r6,r7,r8,r9,r10,r11,r12,r13,r14,r15,r16,r17,r18,r19,r20,r21,r22,r23,r24,r25,r26,r27,r28,r29,r30,r31=0;
            // 31 labels in the same order as r1 to r31. Only days 01, 04, 07 and so on up to 31
            // carry text; the rest are blank.
            String mlabels [] = { "01", "", "", "04","", "", "07", "", "", "10", "", "", "13","", "", "16", "", "", "19","", "", "22","",  "", "25","", "", "28", "", "", "31"};
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // drop the answer for a month no longer shown, or once the view has left
                if (getActivity() == null || months != month) {
                    return;
                }
                String json = responseInfo.result;
                try {
                    JSONObject jo = new JSONObject(json);
                    // A body that is not JSON, or has no data array, throws JSONException. It is
                    // caught below, so the chart stays dismissed and the text views keep what they
                    // last showed.
                    JSONArray ja = jo.getJSONArray("data");
                    // the totals are this answer's alone, even if the month was asked for twice
                    carulicount_m = 0;
                    rangecount_m = 0;
                    walkcount_m = 0;
                    tag = 0;
                    for (int i = 0; i < ja.length();i++){
                        JSONObject o = ja.getJSONObject(i);
                        Week w = new Week();
                        // Week fills itself from the record object; the getters below read what it
                        // parsed.
                        w.getWeek(o);
                        double calorie = w.getCalorie();
                        double mileage = w.getMileage();
                        int step_num = w.getStep_num();
                        String create_date = w.getCreate_date();
                        String day = UtilsDate.getday(create_date);
                        // Records are placed by their day text. A record whose day is outside 01
                        // to 31 adds to the totals but not to the chart. If two records share a
                        // day, the later one's steps replace the chart point, while both add to
                        // the totals.
                        switch (day){
                            case "01":
                                r1 = w.getStep_num();
                                break;
                            case "02":
                                 r2 = w.getStep_num();
                                break;
                            case "03":
                                 r3 = w.getStep_num();
                                break;
                            case "04":
                                 r4 = w.getStep_num();
                                break;
                            case "05":
                                 r5 =  w.getStep_num();
                                break;
                            case "06":
                                 r6 = w.getStep_num();
                                break;
                            case "07":
                                 r7 = w.getStep_num();
                                break;
                            case "08":
                                 r8 = w.getStep_num();
                                break;
                            case "09":
                                 r9 = w.getStep_num();
                                break;
                            case "10":
                                 r10 = w.getStep_num();
                                break;
                            case "11":
                                 r11 = w.getStep_num();
                                break;
                            case "12":
                                 r12 = w.getStep_num();
                                break;
                            case "13":
                                 r13 = w.getStep_num();
                                break;
                            case "14":
                                 r14 = w.getStep_num();
                                break;
                            case "15":
                                 r15 = w.getStep_num();
                                break;
                            case "16":
                                 r16 = w.getStep_num();
                                break;
                            case "17":
                                 r17 = w.getStep_num();
                                break;
                            case "18":
                                r18 = w.getStep_num();
                                break;
                            case "19":
                                r19 = w.getStep_num();
                                break;
                            case "20":
                                 r20 = w.getStep_num();
                                break;
                            case "21":
                                 r21 = w.getStep_num();
                                break;
                            case "22":
                                 r22 = w.getStep_num();
                                break;
                            case "23":
                                 r23 =  w.getStep_num();
                                break;
                            case "24":
                                 r24 = w.getStep_num();
                                break;
                            case "25":
                                 r25 = w.getStep_num();
                                break;
                            case "26":
                                r26 = w.getStep_num();
                                break;
                            case "27":
                                r27 = w.getStep_num();
                                break;
                            case "28":
                                 r28 = w.getStep_num();
                                break;
                            case "29":
                                 r29 = w.getStep_num();
                                break;
                            case "30":
                                 r30 = w.getStep_num();
                                break;
                            case "31":
                                 r31 = w.getStep_num();
                                break;
                           default:
                                break;
                        }

                        // The totals keep each record's fraction: calories 12.7 and 3.9 give
                        // 16.6, shown as 16.
                        carulicount_m += calorie;
                        rangecount_m += mileage;
                        walkcount_m += step_num;
                    }

                    // This order matches mlabels. In months shorter than 31 days, the values after
                    // the last day stay 0 and add nothing to tag.
                    float[] mValuesOne_m = new float[]{r1,r2,r3,r4,r5,r6,r7,r8,r9,r10,r11,r12,r13,r14,r15,r16,r17,r18,r19,r20,r21,r22,r23,r24,r25,r26,r27,r28,r29,r30,r31};
                    // count the days that have any steps
                    for (int i =0;i<mValuesOne_m.length;i++){
                        if(mValuesOne_m[i]!=0){
                            // For example, records on days 2, 5 and 9 with nonzero steps give tag
                            // = 3.
                            tag++;
                            Log.e("tag", ""+tag);
                        }
                    }
                    // Draws the 31 points against the labels. The two numbers are passed to the
                    // helper unchanged.
                    UtilsLineChart.initLine(getActivity(),lineChart,mlabels,mValuesOne_m,16000,2000);
                    // The text views are updated through runOnUiThread, using the fields as they
                    // stand once the loop has finished.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_countKaruri.setText((int) carulicount_m+"卡");
                            // The cast applies to rangecount_m before the division, so this is
                            // integer division. 2500.7 becomes 2500, then 2, and any total under
                            // 1000 shows 0.
                            txt_countRange.setText((int) rangecount_m / 1000 + "千米");
                            txt_countStep.setText(walkcount_m + "步");
                            // Shows the number of days with steps, followed by 天, for example 3天.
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
                // Shown for every failure, whatever the cause.
                Toast.makeText(getActivity(), "服务器繁忙", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
