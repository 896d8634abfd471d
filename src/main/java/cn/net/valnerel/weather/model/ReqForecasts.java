/*
 * Request body for a forecast lookup, carrying woeId, a type string and a city name through the
 * JCE stream format. readFrom names tags 0, 1 and 2 directly, while writeTo counts them up with
 * pos++. Both sides therefore agree only while the field order stays woeId, type, city.
 */
package cn.net.valnerel.weather.model;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * @Desc 用户请求天气预报
 * @file cn.net.valnerel.weather.model.ReqForecasts.java
 */
public class ReqForecasts extends JceStruct {

	private static final long serialVersionUID = 1L;

	private int woeId;
	/**
	 * 天气类型
	 */
	private String type;

	/**
	 * 当前请求天气的城市名称 比如 北京市
	 */
	private String city;

	@Override
	public void display(StringBuilder sb, int lv) {
		JceDisplayer jd = new JceDisplayer(sb, lv);
		jd.display(woeId, "woeId");
		jd.display(type, "type");
		jd.display(city, "city");
	}

	@Override
	public void readFrom(JceInputStream jis) {
		this.woeId = jis.read(woeId, 0, true);
		this.type = jis.readString(1, true);
		this.city = jis.readString(2, true);
	}

	@Override
	public void writeTo(JceOutputStream jos) {
		// pos starts at 0 and each write takes the next tag, so woeId gets 0, type gets 1 and city
		// gets 2, matching the literals in readFrom.
		int pos = 0;
		jos.write(this.woeId, pos++);
		jos.write(this.type, pos++);
		jos.write(this.city, pos++);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getWoeId() {
		return woeId;
	}

	public void setWoeId(int woeId) {
		this.woeId = woeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
