/*
 * Reuses the sport statistics week/month switch and its tab styling, and swaps in the sleep week
 * and month fragments through the two factory overrides.
 */
package sany.com.shouhuannew.fragment.countfragment.sleep;

import android.support.v4.app.Fragment;

import sany.com.shouhuannew.fragment.countfragment.sport.CountSportFragment;

/**
 * 统计 睡眠, 周 / 月 切换同运动
 */
public class CountSleepFragment extends CountSportFragment {

	@Override
	protected Fragment newWeekFragment() {
		return new SleepWeekFragment();
	}

	@Override
	protected Fragment newMonthFragment() {
		return new SleepMonthFragment();
	}
}
