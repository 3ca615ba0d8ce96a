/*
 * Hosts a two-tab statistics screen where the sport and sleep text views act as a segmented
 * toggle. onCreateView shows the sport page first, and onViewCreated gives both tabs one shared
 * click listener. Each tap swaps a fresh child fragment into R.id.layout_count through
 * replaceFragment and flips the two tabs' text colours and backgrounds, so the chosen tab shows
 * green text on white. replaceFragment uses the child fragment manager and runs the transaction at
 * once.
 */
package sany.com.shouhuannew.fragment;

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
import sany.com.shouhuannew.fragment.countfragment.sleep.CountSleepFragment;
import sany.com.shouhuannew.fragment.countfragment.sport.CountSportFragment;

public class CountFragment extends Fragment {

	private TextView txt_count_sport;
	private TextView txt_count_sleep;

	private CountSportFragment sportCountFragment;	// 我的数据 计步 fragment
	private CountSleepFragment sleepCountFragment;	//新的睡眠页面

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_count,container,false);

		// The first sport page is not stored in sportCountFragment, so that field stays null until
		// the sport tab is tapped.
		replaceFragment(R.id.layout_count,new CountSportFragment(),"sportCount");

		txt_count_sport = (TextView) v.findViewById(R.id.txt_count_sport);
		txt_count_sleep = (TextView)  v.findViewById(R.id.txt_count_sleep);

		// This starting style matches the sport branch of the click listener below; change both
		// together or the first view will differ from a tapped one.
		txt_count_sport.setTextColor(getResources().getColor(R.color.green));
		txt_count_sleep.setTextColor(getResources().getColor(R.color.white));
		txt_count_sport.setBackgroundResource(R.drawable.bg_left_white);
		txt_count_sleep.setBackgroundResource(R.drawable.bg_right_green);

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					// Every tap builds a new fragment, even when that tab is already showing, so
					// the page is rebuilt from scratch each time.
					case R.id.txt_count_sport:
						sportCountFragment = new CountSportFragment();
						replaceFragment(R.id.layout_count,sportCountFragment,"sportCount");
						txt_count_sport.setTextColor(getResources().getColor(R.color.green));
						txt_count_sleep.setTextColor(getResources().getColor(R.color.white));
						txt_count_sport.setBackgroundResource(R.drawable.bg_left_white);
						txt_count_sleep.setBackgroundResource(R.drawable.bg_right_green);
						break;
					case R.id.txt_count_sleep:
						sleepCountFragment = new CountSleepFragment();
						replaceFragment(R.id.layout_count,sleepCountFragment,"sleepCount");
						txt_count_sport.setTextColor(getResources().getColor(R.color.white));
						txt_count_sleep.setTextColor(getResources().getColor(R.color.green));
						// Mirrors the sport case: the chosen side gets a white background with
						// green text, the other side a green background with white text.
						txt_count_sport.setBackgroundResource(R.drawable.bg_left_green);
						txt_count_sleep.setBackgroundResource(R.drawable.bg_right_white);
						break;
				}
			}
		};

		txt_count_sleep.setOnClickListener(l);
		txt_count_sport.setOnClickListener(l);

	}

	/**
	 * The child manager makes the pages belong to this fragment. replace removes whatever sits in
	 * layoutId, and executePendingTransactions runs the commit now instead of on a later main-loop
	 * pass. Any exception, for example committing after state has been saved, is logged and
	 * swallowed, and the previous page stays in place.
	 */
	public void replaceFragment(int layoutId, Fragment fragment, String tag) {
		try {
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(layoutId, fragment,tag);
			transaction.commit();
			// 立刻执行添加fragment的操作
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("my", "replaceFrag error--main");
		}
	}

}
