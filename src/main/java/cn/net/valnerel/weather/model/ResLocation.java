/*
 * One located city in a response, serialized under tags 0, 1 and 2: city name, country name and
 * the woeId used for weather queries. ResLocationList decodes a list of these, so the field order
 * here fixes the layout of every list element.
 */
package cn.net.valnerel.weather.model;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * @Desc 返回的单个城市定位信息
 * @file cn.net.valnerel.weather.model.ResLocation.java
 */
public class ResLocation extends JceStruct {
	private static final long serialVersionUID = 1L;
	/**
	 * ** 当前查询城市名称
	 */
	private String city;
	/**
	 * ** 当前查询城市所在国家名称
	 */
	private String country;
	/**
	 * woeId用于天气查询
	 */
	private int woeId;

	@Override
	public void display(StringBuilder sb, int lv) {
		JceDisplayer jd = new JceDisplayer(sb, lv);
		jd.display(city, "city");
		jd.display(country, "country");
		jd.display(woeId, "woeId");
	}

	@Override
	public void readFrom(JceInputStream jis) {
		// city, country and woeId take tags 0, 1 and 2 in call order; writeTo below must keep the
		// same sequence.
		int pos = 0;
		this.city = jis.readString(pos++, true);
		this.country = jis.readString(pos++, true);
		this.woeId = jis.read(woeId, pos++, true);
	}

	@Override
	public void writeTo(JceOutputStream jos) {
		int pos = 0;
		jos.write(city, pos++);
		jos.write(country, pos++);
		jos.write(woeId, pos++);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getWoeId() {
		return woeId;
	}

	public void setWoeId(int woeId) {
		this.woeId = woeId;
	}
}
