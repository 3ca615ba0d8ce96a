// Stand-in (stubs/) for the bigkoo options picker popup: one or two Android NumberPicker wheels under a 确定 button.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextSize(18);
        confirm.setGravity(Gravity.END);
        confirm.setPadding(30, 20, 30, 20);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int option2 = wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0;
                    listener.onOptionsSelect(wheel1.getValue(), option2, 0);
                }
                dismiss();
            }
        });
        root.addView(confirm);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheel1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel2.setVisibility(View.GONE);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    public void setPicker(ArrayList<String> items) {
        fill(wheel1, items);
        wheel1.setOnValueChangedListener(null);
        wheel2.setVisibility(View.GONE);
    }

    public void setPicker(ArrayList<String> items1, final ArrayList<ArrayList<String>> items2, boolean linkage) {
        fill(wheel1, items1);
        fill(wheel2, items2.get(linkage ? wheel1.getValue() : 0));
        wheel2.setVisibility(View.VISIBLE);
        if (linkage) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel2, items2.get(newVal));
                }
            });
        } else {
            wheel1.setOnValueChangedListener(null);
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private static void fill(NumberPicker wheel, ArrayList<String> items) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setDisplayedValues(items.toArray(new String[0]));
    }
}
