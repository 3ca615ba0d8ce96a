/*
 * Reads the signed-in user's sleep records for yesterday and today from the local SleepData table
 * and splits them into deep, light and wake segments. It shows the deep, light and total durations
 * as h:mm text and sends the minute totals to a server. init drives the chain: getDetailSleepArr
 * calls getStartAndEndTime to find the span of flag-1 records and a steps threshold.
 * sleepStatusEvery5Mins then reloads the rows in that span and labels segments, and the gaps
 * between segment starts are summed. getStartAndEndTime must run first because it sets the shared
 * dbExecutor field, and userId, read in onCreateView before init, filters both queries.
 */
package sany.com.shouhuannew.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.shizhefei.db.DBExecutor;
import com.shizhefei.db.sql.Sql;
import com.shizhefei.db.sql.SqlFactory;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sany.com.shouhuannew.R;
import sany.com.shouhuannew.entity.SleepEntity;
import sany.com.shouhuannew.utils.UtilsShared;
import sany.com.shouhuannew.utils.UtilsUrl;

/**
 * 睡眠类
 */

public class SleepFragment extends Fragment {
    /**
     * Shows the deep plus light total; the next two show deep and light alone, and the quality
     * view is set only when deep sleep is above a quarter of the total.
     */
    private TextView txt_sleep_today;
    private TextView txt_sleep_shen;
    private TextView txt_sleep_qian;
    private TextView txt_sleep_zhiliang;
    /**
     * Matched against the phone column in both queries and sent as u_id in the upload.
     */
    private String userId;
    /**
     * Assigned in getStartAndEndTime and reused by sleepStatusEvery5Mins, so the second query
     * depends on the first having run.
     */
    private DBExecutor dbExecutor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep, null);
        // Must be read before init, since init runs the queries and the upload that use it.
        userId = UtilsShared.getUserID(getActivity());
        init(view);
        return view;
    }

    private void init(View view) {
        txt_sleep_today = (TextView) view.findViewById(R.id.txt_sleep_today);
        txt_sleep_shen = (TextView) view.findViewById(R.id.txt_sleep_today_shen);
        txt_sleep_qian = (TextView) view.findViewById(R.id.txt_sleep_today_qian);
        txt_sleep_zhiliang = (TextView) view.findViewById(R.id.txt_sleep_zhilian);
        Date date = new Date();

        // Only the "sleepTotal" entry is used here; its duration values are hours stored as
        // Double.
        Map<String, Object> map = getDetailSleepArr(date);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Log.e("SleepFragment", entry.getValue() + entry.getKey());
        }
        // The casts unbox the stored Doubles. Hours times 60, passed to getMins (another times
        // 60), give seconds: 1.5 h -> 90 -> 5400 s, which change turns into "1:30".
        Map<String, Object> sleepTotalMap = (Map<String, Object>) map.get("sleepTotal");
        //深睡
        int deepTime =
                (int) getMins((double) sleepTotalMap.get("deepSleepTime") * 60);
        //浅睡
        int lightTime = (int) getMins((double) sleepTotalMap.get("lightSleepTime") * 60);
        //总时间
        int todayTime = (int) getMins((double) sleepTotalMap.get("lightSleepTime") * 60) + (int) getMins((double) sleepTotalMap.get("deepSleepTime") * 60);

        String qianSleep = change(lightTime);
        String shenSleep = change(deepTime);
        String todaySleep = change(todayTime);
        txt_sleep_qian.setText(qianSleep);
        txt_sleep_shen.setText(shenSleep);
        txt_sleep_today.setText(todaySleep);
        try {
            // Because of the double cast, a zero total gives 0/0 = NaN rather than an
            // ArithmeticException, and NaN > 0.25 is false, so the label keeps its layout text.
            if ((double) deepTime / todayTime > 0.25) {
                txt_sleep_zhiliang.setText("高");
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        // Seconds divided by 60 give whole minutes, truncated, so the server receives e.g. 90 for
        // 5400 s.
        upData(deepTime / 60, lightTime / 60);

    }

    /**
     * Sends the minute totals as query parameters of a GET; the callbacks run after the request
     * ends, possibly after the fragment has left its activity.
     */
    private void upData(int deepSleep, int lightSleep) {
        HttpUtils httpUtils = new HttpUtils();
        String url = UtilsUrl.baseUrl + "membersleep?u_id=" + userId + "&deep_sleep=" + deepSleep + "&light_sleep=" + lightSleep + UtilsUrl.key;
        Log.e("sleepFragmentUrl", url + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A detached fragment has no activity, so the Toast is skipped instead of being
                // given a null context.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int http_status = jsonObject.getInt("http_status");
                    // Only an http_status of 0 is shown to the user; other values pass silently,
                    // and a body that is not JSON or lacks the key is only printed by
                    // printStackTrace.
                    if (http_status == 0) {
                        Toast.makeText(getActivity(), "睡眠数据上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a SQL string literal for the phone column by wrapping in single quotes and doubling
     * embedded quotes, e.g. ab'c -> 'ab''c'; null becomes the unquoted NULL keyword.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Multiplies by 60 once; init passes hours already times 60, so the result is seconds.
     */
    private double getMins(double sleepTime) {
        return sleepTime * 60;
    }

    /**
     * Formats seconds as hours:minutes, padding minutes to two digits and dropping leftover
     * seconds; hours are neither padded nor capped. E.g. 3660 -> h 1, remainder 60 -> d 1 ->
     * "1:01"; 2700 -> "0:45".
     */
    public static String change(int second) {
        int h = 0;
        int d = 0;
        int s = 0;
        int temp = second % 3600;
        if (second >= 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                }
            }
        } else {
            d = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }
        return d >= 10 ? h + ":" + d : h + ":" + "0" + d;

    }

    /**
     * Scans yesterday's and today's records for the sleep span and a per-record steps threshold;
     * the map holds start and end minute of day, their date parts, and "avg".
     */
    private Map getStartAndEndTime(Date date) {

        dbExecutor = DBExecutor.getInstance(getActivity());

        int startYear = getNowTime("yyyy", date);
        int startMonth = getNowTime("MM", date);
        int startDay = getNowTime("dd", date);

        // Yesterday comes from the current clock, not from the date argument.
        int lastYear = getYesterdayTime("yyyy");
        Log.e("lyear", lastYear + "");
        int lastMonth = getYesterdayTime("MM");
        int lastDay = getYesterdayTime("dd");

        Class<SleepEntity> clazz = SleepEntity.class;
        String sql1 = "select * from SleepData where ((year={0} and month={1} and day={2})or (year={3} and month={4} and day={5} )) and phone={6}";
        // Integer.toString stops MessageFormat from applying locale digit grouping to the numbers;
        // placeholders 0-2 take yesterday, 3-5 today, 6 the quoted user id.
        String sqlText = MessageFormat.format(sql1, Integer.toString(lastYear), Integer.toString(lastMonth), Integer.toString(lastDay), Integer.toString(startYear), Integer.toString(startMonth), Integer.toString(startDay), sqlLiteral(userId));
        Sql sql = SqlFactory.makeSql(clazz, sqlText);
        Log.e("sql", sql.getSqlText());
        List<SleepEntity> list = dbExecutor.executeQuery(sql);
        Log.e("sssss", list.size() + "");
        // If no flag-1 record is found, the start date keeps today's values and both times and the
        // end date stay 0.
        int startTime = 0;
        int endTime = 0;
        int endYear = 0;
        int endMonth = 0;
        int endDay = 0;
        boolean returnFlag = false;
        int sleepCount = 0;
        float avg = 0;
        Log.e("size", list.size() + "");
        for (int i = 0; i < list.size(); i++) {

            int hour = list.get(i).getHour();
            int minute = list.get(i).getMinute();


            // Rows are taken in the order the query returns them. The first flag-1 record after a
            // reset sets the start, every flag-1 record moves the end, and its steps are summed.
            if (list.get(i).getFlag() == 1) {
                if (sleepCount == 0) {
                    sleepCount = 1;
                    startYear = list.get(i).getYear();
                    startMonth = list.get(i).getMonth();
                    startDay = list.get(i).getDay();
                    startTime = hour * 60 + minute;
                } else {
                    sleepCount++;
                }
                endYear = list.get(i).getYear();
                endMonth = list.get(i).getMonth();
                endDay = list.get(i).getDay();
                endTime = hour * 60 + minute;

                avg += list.get(i).getSteps();

            } else if (list.get(i).getFlag() == 4 && !returnFlag) {
                // Only the first flag-4 record, guarded by returnFlag, discards the flag-1 records
                // seen so far, so the span and sum restart after it.
                sleepCount = 0;
                avg = 0;
                returnFlag = true;
            }
        }

        // Mean steps per counted record scaled by 0.3, e.g. 200 steps over 10 records -> 20 * 0.3
        // = 6; with no counted records this is 0/0, giving NaN.
        avg = (float) (avg / sleepCount * 0.3);

        Map<String, Object> timeDic = new HashMap<String, Object>();
        timeDic.put("startTime", startTime);
        timeDic.put("startYear", startYear);
        timeDic.put("startMonth", startMonth);
        timeDic.put("startDay", startDay);
        timeDic.put("endTime", endTime);
        timeDic.put("endYear", endYear);
        timeDic.put("endMonth", endMonth);
        timeDic.put("endDay", endDay);
        timeDic.put("avg", avg);
        Log.e("avg-------------", avg + "");
        return timeDic;

    }

    /**
     * Reloads the span's rows in time order and turns them into segments, each a map of "start"
     * (minute of day) and "sleepType" DEEP, LIGHT or WAKE.
     */
    private List<Map> sleepStatusEvery5Mins(Map dic) {
        int oStartTime = (int) dic.get("startTime");
        int oStartYear = (int) dic.get("startYear");
        int oStartMonth = (int) dic.get("startMonth");
        int oStartDay = (int) dic.get("startDay");
        int oEndTime = (int) dic.get("endTime");
        int oEndYear = (int) dic.get("endYear");
        Log.e("eyear", oEndYear + "");
        int oEndMonth = (int) dic.get("endMonth");
        Log.e("emonth", oEndMonth + "");
        int oEndDay = (int) dic.get("endDay");
        float avg = (float) dic.get("avg");
        Log.e("avg=============", avg + "");

        int number = 0;
        int stepsTotal = 0;
        String noStatus = "No status 2";
        int startTime = 0;
        // sleepStatus holds the previous row's flag; countNo is how many accumulated flag-1 rows
        // trigger a classification.
        int sleepStatus = 2;
        int korlin_minStep;
        int countNo = 2;
        Class<SleepEntity> clazz = SleepEntity.class;
        // Maps date and time to one increasing minute number: month*31+day lies in 32..403 and
        // each year adds 400, so next year's smallest value 432 exceeds this year's largest; times
        // 1440 plus minute of day keeps days apart.
        String sql1 = "select * from SleepData where ((((year-2000)*400+month*31+day)*1440+hour*60+minute)>={0})and ((((year-2000)*400+month*31+day)*1440+hour*60+minute)<={1}) and phone={2} ORDER BY year, month, day, hour, minute";
        String sqlText = MessageFormat.format(sql1, Long.toString(((oStartYear - 2000) * 400 + oStartMonth * 31 + oStartDay) * 1440 + oStartTime), Long.toString(((oEndYear - 2000) * 400 + oEndMonth * 31 + oEndDay) * 1440 + oEndTime), sqlLiteral(userId));
        Sql sql = SqlFactory.makeSql(clazz, sqlText);

        List<SleepEntity> slist = dbExecutor.executeQuery(sql);
        Log.e("sqlss", sql.getSqlText());
        Log.e("getlist", slist.size() + "");
        List<Map> mapList = new ArrayList<>();
        String sleepFlag = null;
        int sHour;
        int sMinute;
        int sWalkStatus;
        for (int i = 0; i < slist.size(); i++) {
            Map dict = new HashMap<>();
            sWalkStatus = slist.get(i).getFlag();
            sHour = slist.get(i).getHour();
            sMinute = slist.get(i).getMinute();
            korlin_minStep = slist.get(i).getSteps();
            // Trace with flag-1 rows r0..r5: r0 and r1 accumulate with start r0; at r2, s0+s1 is
            // compared with 2*avg and a segment starting at r0 is emitted; the sum restarts at s2,
            // r3 becomes the next start, and r5 classifies s2+s3+s4.
            if (sWalkStatus == 1) {
                // Coming back to flag 1 from another flag drops the partial group so a new one
                // starts at this row; i != 0 keeps the first row from triggering this.
                if (sleepStatus != sWalkStatus && i != 0) {
                    number = 0;
                    stepsTotal = 0;
                }

                if (0 == number) {
                    startTime = sHour * 60 + sMinute;
                }

                Log.e(number + "number >= countNo" + countNo, (number >= countNo) + "");
                if (number >= countNo) {
                    Log.e("avg++++++++++++", avg + "");
                    Log.e("number++++++++++++", number + "");
                    Log.e("stepsTotal++++++++++++", stepsTotal + "");
                    Log.e("stepsTotal++++++++++++", stepsTotal + "");

                    Log.e("number * avg++++++++", number * avg + "");
                    // Fewer steps than number times the scaled average counts as deep sleep,
                    // otherwise light.
                    if (stepsTotal < number * avg) {
                        sleepFlag = "DEEP";

                    } else {
                        sleepFlag = "LIGHT";

                    }

                    if (!sleepFlag.equals(noStatus)) {
                        dict.put("start", startTime);
                        dict.put("sleepType", sleepFlag);
                        mapList.add(dict);
                    }
                    number = 0;
                    stepsTotal = korlin_minStep;
                } else {
                    stepsTotal += korlin_minStep;
                    number++;
                }
                sleepStatus = sWalkStatus;
            } else {
                // A non-1 row emits WAKE only at a change of flag, so a run of such rows yields
                // one segment starting at its first row.
                if (sleepStatus != sWalkStatus && i != 0) {
                    startTime = sHour * 60 + sMinute;
                    sleepFlag = "WAKE";
                    dict.put("start", startTime);
                    dict.put("sleepType", sleepFlag);
                    mapList.add(dict);
                }
                stepsTotal = 0;
                sleepStatus = sWalkStatus;
                // The change back to flag 1 resets number before it is used again.
                number++;
            }
        }
        return mapList;
    }

    /*
     * 统计深睡和浅睡的时长
	 */
    private Map getDetailSleepArr(Date date) {

        // Calls getStartAndEndTime first, which also sets dbExecutor for the next call.
        Map dict = getStartAndEndTime(date);
        List<Map> mapList = sleepStatusEvery5Mins(dict);
        int lightSleep = 0;
        int deepSleep = 0;
        for (int i = 0; i < mapList.size(); i++) {
            String type = (String) mapList.get(i).get("sleepType");
            int startTime = (int) mapList.get(i).get("start");
            int endTime;
            int timeSpace;
            // Each segment lasts until the next one starts; the last ends at the span's endTime.
            if (i >= mapList.size() - 1) {
                endTime = (int) dict.get("endTime");
            } else {
                Map dd = mapList.get(i + 1);
                endTime = (int) dd.get("start");

            }
            timeSpace = endTime - startTime;
            // Crossing midnight makes the difference negative; adding 1440 wraps it, e.g. 1380 to
            // 60 gives -1320 + 1440 = 120 minutes.
            if (timeSpace < 0) {
                timeSpace = timeSpace + 1440;
            }
            // WAKE segments add to neither total.
            if (type.equals("DEEP")) {
                deepSleep = deepSleep + timeSpace;
            }
            if (type.equals("LIGHT")) {
                lightSleep = lightSleep + timeSpace;
            }
        }

        Map<String, Object> sleepTotalMap = new HashMap<String, Object>();
        double deepSleepTime, lightSleepTime;
        // Minutes become fractional hours, e.g. 90 -> 1.5; init converts back to seconds.
        deepSleepTime = deepSleep / 60.0;
        lightSleepTime = lightSleep / 60.0;
        sleepTotalMap.put("date", date);
        sleepTotalMap.put("phone", userId);
        sleepTotalMap.put("deepSleepTime", deepSleepTime);
        sleepTotalMap.put("lightSleepTime", lightSleepTime);
        Map<String, Object> sleepStatus = new HashMap<String, Object>();
        sleepStatus.put("dict", dict);
        sleepStatus.put("mapList", mapList);
        sleepStatus.put("sleepTotal", sleepTotalMap);
        return sleepStatus;
    }

    /*
     * 获得当前年月日
	 */
    private int getNowTime(String format, Date date1) {
        // The formatted digits are parsed as an int, so a two-digit month such as 05 yields 5.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        String time = sDateFormat.format(date1);
        return Integer.parseInt(time);
    }

    /*
     * 获得昨天年月日
	 */
    public int getYesterdayTime(String time) {
        // Subtracting one calendar day lets Calendar roll back across month and year boundaries.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sDateFormat2 = new SimpleDateFormat(time);
        String yestoday = sDateFormat2.format(cal.getTime());
        return Integer.parseInt(yestoday);
    }

}
