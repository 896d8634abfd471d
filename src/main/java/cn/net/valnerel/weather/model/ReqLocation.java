/*
 * Request body that reports a position as longitude and latitude strings plus a city name,
 * serialized with the JCE stream format. Both readFrom and writeTo number tags by call order
 * through pos++, so lng, lat and city take tags 0, 1 and 2.
 */
package cn.net.valnerel.weather.model;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * @Desc 通过经纬度，用户上报城市定位信息
 * @file cn.net.valnerel.weather.model.ReqLocation.java
 */
public class ReqLocation extends JceStruct {
	private static final long serialVersionUID = 1L;
	/**
	 * ** 经度
	 */
	private String lng;
	/**
	 * ** 纬度
	 */
	private String lat;
	/**
	 * ** 当前请求天气的城市名称 比如 北京市
	 */
	private String city;

	@Override
	public void display(StringBuilder sb, int lv) {
		JceDisplayer jd = new JceDisplayer(sb, lv);
		jd.display(lng, "lng");
		jd.display(lat, "lat");
		jd.display(city, "city");
	}

	@Override
	public void readFrom(JceInputStream jis) {
		// Tags follow line order here; moving a read without moving the matching write in writeTo
		// would swap fields on the wire.
		int pos = 0;
		this.lng = jis.readString(pos++, true);
		this.lat = jis.readString(pos++, true);
		this.city = jis.readString(pos++, true);
	}

	@Override
	public void writeTo(JceOutputStream jos) {
		int pos = 0;
		jos.write(lng, pos++);
		jos.write(lat, pos++);
		jos.write(city, pos++);
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
