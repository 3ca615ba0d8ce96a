/*
 * Builds a single-series line chart on a LineChartView and renders it. The series pairs x labels
 * with values, uses fixed line, dot and fill colours, and shows a tooltip that fades and scales in
 * and out. The y axis runs from 0 to max in increments of step. Because initLine ends by calling
 * show, callers must not call show again.
 */
package sany.com.shouhuannew.utils;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;

import sany.com.shouhuannew.R;

public class UtilsLineChart {

    /**
     * 初始化线形图,调用时不再对linechart进行show（）
     *
     * @param context     上下文
     * @param view        视图
     * @param mLabelsThree   x轴坐标对应数组
     * @param mValuesThree   每个坐标对应的值
     */
    public static void initLine(Context context, LineChartView view, String[] mLabelsThree, float[] mValuesThree,int max,int step) {
        // 设置显示的内容
        Tooltip tipThree = new Tooltip(context, R.layout.linechart_three_tooltip, R.id.value);
        // PropertyValuesHolder animations on View properties need API 14, so on older versions the
        // tooltip appears and disappears without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tipThree.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
            tipThree.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0));
        }
        view.setTooltips(tipThree);
        // Labels and values pair by index: label i is plotted with value i.
        LineSet dataSetThree = new LineSet(mLabelsThree, mValuesThree);
        dataSetThree.setColor(Color.parseColor("#FF58C674"))
                .setDotsStrokeThickness(Tools.fromDpToPx(2))
                .setDotsStrokeColor(Color.parseColor("#FF58C674"))
                .setDotsColor(Color.parseColor("#eef1f6"));
        //设置填充色
        dataSetThree.setFill(Color.parseColor("#7FFFFCD0"));
        // This paint is passed only as the grid paint, and the grid type is NONE.
        Paint paintBorder = new Paint();
        paintBorder.setColor(Color.parseColor("#308E9196"));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeWidth(Tools.fromDpToPx(1));
        //添加折线line
        view.addData(dataSetThree);
        //设置边框值及间距和 x y 轴
        view.setBorderSpacing(10f)
                .setAxisBorderValues(0, max, step)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setLabelsColor(Color.parseColor("#FF8E9196"))
                .setXAxis(true)
                .setYAxis(true)
                .setBorderSpacing(Tools.fromDpToPx(5))
                .setGrid(ChartView.GridType.NONE, paintBorder);
        // This runs after addData and all axis setup, so the chart draws with the final settings.
        // For example, max 100 with step 20 gives a y axis from 0 to 100 marked every 20.
        view.show();
    }
}
