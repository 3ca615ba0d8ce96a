/*
 * Fills an OptionsPopupWindow with text items built from an integer range plus a unit. The item
 * the user picks is written into a TextView, and a click handler opens the picker at the bottom of
 * the screen. The three methods differ only in the view that is clicked and in the step between
 * items. Two of them list every integer; the goal variant steps by 500. Each list is captured by
 * its listener, which looks up the selected item by index.
 */
package sany.com.shouhuannew.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;

public class UtilsOption {


    //选择器,points,点数
    public void showOptionsWindow(int start, int end, String unit, final TextView points, final OptionsPopupWindow optionsWindow) {
        final ArrayList<String> options1Item = new ArrayList<>();
        // The range is half-open: start 1, end 4 and unit "kg" give 1kg, 2kg, 3kg. If end is not
        // greater than start, the list is empty.
        for (int i = start; i < end; i++) {
            options1Item.add(i + unit);
        }
        //联动 这是选项1
        optionsWindow.setPicker(options1Item);
        optionsWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Item.get(options1);
                // Only one column is set, so options1 alone indexes options1Item and the other two
                // positions are ignored.
                points.setText(tx);
            }
        });
        //点击弹出选项选择器
        points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked TextView is also the view the popup is shown over.
                optionsWindow.showAtLocation(points, Gravity.BOTTOM, 0, 0);
            }
        });
    }
    //选择器,new_points,点数
    public void showOptionsNewWindow(int start, int end, String unit, final LinearLayout ll, final TextView points, final OptionsPopupWindow optionsWindow) {
        final ArrayList<String> options1Item = new ArrayList<>();
        for (int i = start; i < end; i++) {
            options1Item.add(i + unit);
        }

        //联动 这是选项1
        optionsWindow.setPicker(options1Item);
        optionsWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Item.get(options1);
                points.setText(tx);
            }
        });
        //点击弹出选项选择器
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the enclosing LinearLayout opens the picker and anchors it, but the chosen
                // text still goes into points.
                optionsWindow.showAtLocation(ll, Gravity.BOTTOM, 0, 0);
            }
        });
    }
    //选择器，goal points，目标点数
    public void showOptionsGoalWindow(int start, int end, String unit, final TextView goalPoints, final OptionsPopupWindow optionsWindow) {
        final ArrayList<String> options1Item = new ArrayList<>();
        // Steps of 500: start 1000 and end 3000 give 1000, 1500, 2000 and 2500, with 3000
        // excluded.
        for (int i = start; i < end; i += 500) {
            options1Item.add(i + unit);
        }
        //联动 这是选项1
        optionsWindow.setPicker(options1Item);
        optionsWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Item.get(options1);
                goalPoints.setText(tx);
            }
        });
        //点击弹出选项选择器
        goalPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsWindow.showAtLocation(goalPoints, Gravity.BOTTOM, 0, 0);
            }
        });
    }
}
