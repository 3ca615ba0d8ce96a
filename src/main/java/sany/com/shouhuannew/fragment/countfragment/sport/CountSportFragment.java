/*
 * Hosts a two-tab week/month switch over a child container. onCreateView inflates the switch, puts
 * the week fragment in the container and paints the week tab as selected. onViewCreated then wires
 * one listener to both tabs, so each click replaces the child fragment and swaps the colours and
 * backgrounds of the tabs. The children come from two protected factory methods, which subclasses
 * override to show other statistics with the same switch.
 */
package sany.com.shouhuannew.fragment.countfragment.sport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sany.com.shouhuannew.R;

/**
 * 统计 运动, 周 / 月 切换
 */
public class CountSportFragment extends Fragment {

	private TextView txt_count_week;
	private TextView txt_count_month;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_count_switch, container, false);

		// Each time the view is created the switch starts on week, whatever tab was chosen before.
		replaceFragment(R.id.layout_count_switch, newWeekFragment(), "week");

		txt_count_week = (TextView) v.findViewById(R.id.txt_count_week);
		txt_count_month = (TextView) v.findViewById(R.id.txt_count_month);

		// Selected tab: green text on a white shape. Unselected tab: white text on a green shape.
		// The left and right drawables give the two halves their edges.
		txt_count_week.setTextColor(getResources().getColor(R.color.green));
		txt_count_month.setTextColor(getResources().getColor(R.color.white));
		txt_count_week.setBackgroundResource(R.drawable.bg_left_white);
		txt_count_month.setBackgroundResource(R.drawable.bg_right_green);

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// One listener serves both tabs by dispatching on view id. A click on the tab that is
		// already selected still builds a new fragment and swaps it in.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.txt_count_week:
						replaceFragment(R.id.layout_count_switch, newWeekFragment(), "week");
						txt_count_week.setTextColor(getResources().getColor(R.color.green));
						txt_count_month.setTextColor(getResources().getColor(R.color.white));
						txt_count_week.setBackgroundResource(R.drawable.bg_left_white);
						txt_count_month.setBackgroundResource(R.drawable.bg_right_green);
						break;
					case R.id.txt_count_month:
						replaceFragment(R.id.layout_count_switch, newMonthFragment(), "month");
						txt_count_week.setTextColor(getResources().getColor(R.color.white));
						txt_count_month.setTextColor(getResources().getColor(R.color.green));
						txt_count_week.setBackgroundResource(R.drawable.bg_left_green);
						txt_count_month.setBackgroundResource(R.drawable.bg_right_white);
						break;
				}
			}
		};

		txt_count_week.setOnClickListener(l);
		txt_count_month.setOnClickListener(l);
	}

	protected Fragment newWeekFragment() {
		return new SportWeekFragment();
	}

	protected Fragment newMonthFragment() {
		return new SportMonthFragment();
	}

	/**
	 * Replaces whatever sits in layoutId with the given fragment under the tag. It then runs the
	 * pending transaction at once, so the swap is finished before the method returns. Any
	 * exception is printed and logged and is not rethrown, which leaves the previous child in
	 * place.
	 */
	public void replaceFragment(int layoutId, Fragment fragment, String tag) {
		try {
			// The child manager scopes the week and month fragments to this fragment, so they go
			// away with it.
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(layoutId, fragment, tag);
			transaction.commit();
			// 立刻执行添加fragment的操作
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("my", "replaceFrag error--count");
		}
	}

}
