/*
 * Plain data holder for one city's parsed weather: name, woeId, current condition and temperature
 * text, a type string, and five day-forecast slots. It has no serialization or logic of its own.
 * Callers fill it through setters, and any slot stays null until it is set.
 */
package cn.net.valnerel.weather.model;

/**
 * @Desc 解析返回的JSON对应的实体类
 * @file cn.net.valnerel.weather.model.YahooCity.java
 */
public class YahooCity {
	// 城市名称
	private String cityname;
	// 城市WOEID
	private int woeId;
	// 城市当期天气状态
	private String conditions;
	// 当前温度
	private String current;
	// 天气预报信息
	private YahooWeather first; // 今天的天气状态
	private YahooWeather second;// 明天的天气状态
	private YahooWeather third;// 后天的天气状态
	/**
	 * fourth and fifth continue the day sequence after third; all five slots share the same
	 * day-forecast type.
	 */
	private YahooWeather fourth;
	private YahooWeather fifth;
	private String type;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	/**
	 * woeId is an int here, matching the int woeId in the location and forecast request types.
	 */
	public int getWoeId() {
		return woeId;
	}

	public void setWoeId(int woeId) {
		this.woeId = woeId;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public YahooWeather getFirst() {
		return first;
	}

	public void setFirst(YahooWeather first) {
		this.first = first;
	}

	public YahooWeather getSecond() {
		return second;
	}

	public void setSecond(YahooWeather second) {
		this.second = second;
	}

	public YahooWeather getThird() {
		return third;
	}

	public void setThird(YahooWeather third) {
		this.third = third;
	}

	public YahooWeather getFourth() {
		return fourth;
	}

	public void setFourth(YahooWeather fourth) {
		this.fourth = fourth;
	}

	public YahooWeather getFifth() {
		return fifth;
	}

	public void setFifth(YahooWeather fifth) {
		this.fifth = fifth;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
