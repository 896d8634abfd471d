/*
 * Parses one forecast line of the form "day - condition. High: n Low: n" into day, condition, high
 * and low, or holds values set directly through setters. The parse locates the three separator
 * constants in order. It stops at the first one not found, leaving the remaining fields at null or
 * 0.
 */
package cn.net.valnerel.weather.model;

import android.text.TextUtils;

/**
 * @Desc 解析后的信息, 格式: "日期 - 天气状态. High: 最高温度 Low: 最低温度"
 * @file cn.net.valnerel.weather.model.YahooWeather.java
 */
public class YahooWeather {
	// 日期与天气状态之间的分隔字符串
	private static final String TAG1 = " - ";
	// 最高温度前的字符串
	private static final String TAG2 = ". High: ";
	// 最低温度前的字符串
	private static final String TAG3 = " Low: ";
	// 日期
	private String dayofweek;
	// 天气状态
	private String condition;
	// 最高温度
	private int high;
	// 最低温度
	private int low;

	public YahooWeather() {
	}

	/**
	 * Example: "Mon - Sunny. High: 30 Low: 20" finds " - " at 3 and ". High: " at 11, giving day
	 * "Mon" and condition "Sunny". " Low: " at 21 then gives high 30 from characters 19 to 21 and
	 * low 20 from 27 on. A null or empty line leaves every field at its default.
	 */
	public YahooWeather(String wearherLine) {
		if (TextUtils.isEmpty(wearherLine))
			return;

		int index1 = wearherLine.indexOf(TAG1);
		int index2;
		int index3;
		// A separator found at index 0 counts as missing, because the test is greater than zero.
		if (index1 > 0) {
			this.dayofweek = wearherLine.substring(0, index1);
			index2 = wearherLine.indexOf(TAG2);
			if (index2 > 0) {
				this.condition = wearherLine.substring(index1 + TAG1.length(), index2);
				index3 = wearherLine.indexOf(TAG3);
				if (index3 > 0) {
					// Integer.parseInt throws NumberFormatException if the text between separators
					// is not a plain integer, such as "30.5", and the constructor does not catch
					// it.
					this.high = Integer.parseInt(wearherLine.substring(index2 + TAG2.length(), index3));
					this.low = Integer.parseInt(wearherLine.substring(index3 + TAG3.length()));
				}
			}
		}
	}

	public String getDayofweek() {
		return dayofweek;
	}

	public void setDayofweek(String dayofweek) {
		this.dayofweek = dayofweek;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}
}
