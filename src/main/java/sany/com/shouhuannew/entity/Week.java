/*
 * Holds one dated wristband record parsed from JSON. getWeek fills the sport fields (calorie, step
 * count, mileage, date), and getSleep fills deep sleep, light sleep and the date. Each method
 * fills only its own group, so an instance normally carries one of the two.
 */
package sany.com.shouhuannew.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Week {

	private double calorie;
	private int step_num;
	private double mileage;
	private String create_date;
	private int deep_sleep;
	private int light_sleep;

	public int getDeep_sleep() {
		return deep_sleep;
	}

	public void setDeep_sleep(int deep_sleep) {
		this.deep_sleep = deep_sleep;
	}

	public int getLight_sleep() {
		return light_sleep;
	}

	public void setLight_sleep(int light_sleep) {
		this.light_sleep = light_sleep;
	}

	/**
	 * Reads the four sport keys in order. A missing or non-numeric key makes the JSONObject getter
	 * throw, and the exception is only printed. Fields read before the failing key keep their new
	 * values, and later ones keep whatever they held before.
	 */
	public void getWeek(JSONObject jsonObject) {
		try {
			calorie = jsonObject.getDouble("calorie");
			step_num = jsonObject.getInt("step_num");
			mileage = jsonObject.getDouble("mileage");
			create_date = jsonObject.getString("create_date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Behaves like getWeek, partial fill on failure included. It also overwrites create_date, so
	 * calling both methods on one instance leaves the date from whichever ran last.
	 */
	public void getSleep(JSONObject jsonObject) {
		try {
			deep_sleep = jsonObject.getInt("deep_sleep");
			light_sleep = jsonObject.getInt("light_sleep");
			create_date = jsonObject.getString("create_date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public int getStep_num() {
		return step_num;
	}

	public void setStep_num(int step_num) {
		this.step_num = step_num;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
}
