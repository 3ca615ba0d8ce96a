/*
 * Plain record of one five-minute wristband sample, mapped by the annotation library onto the
 * local SleepData table. The time of a sample is split over the year, month, day, hour and minute
 * fields, and phone ties it to an account. It has only getters and setters, with no checks on
 * ranges.
 */
package sany.com.shouhuannew.entity;

import com.shizhefei.db.annotations.Table;

/**
 * 手环五分钟数据,存在本地表SleepData
 */
@Table(name = "SleepData")
public class SleepEntity {

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int flag;
	private int steps;
	/**
	 * Account the sample belongs to, so rows of different users can share the table.
	 */
	private String phone;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
