/*
 * Request header that describes the calling client and carries it through the JCE stream format.
 * It holds the app name and version, Android version, screen resolution and device model. It also
 * holds identifiers such as cid, uid, IMSI and ICCID, plus the phone number, network type and
 * language. readFrom and writeTo walk the same thirteen fields in the same order, numbering tags
 * from 0 with pos++, so those method bodies set the wire order rather than the field declarations.
 * display is a separate text dump and does not define the wire layout.
 */
package cn.net.valnerel.weather.model;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * @Desc 天气接口请求包头
 * @file cn.net.valnerel.weather.model.RequestHead.java
 */
public class RequestHead extends JceStruct {

	private static final long serialVersionUID = 1L;
	/**
	 * app_name
	 */
	private String app_name;
	/**
	 * 客户端应用版本标识
	 */
	private String version_name;
	/**
	 * 客户端应用版本号
	 */
	private int version_code;
	/**
	 * android_version
	 */
	private String android_version;
	/**
	 * 设备分辨率 LCD 480*800
	 */
	private String dev_resolution;

	/**
	 * 设备型号和厂家
	 */
	private String model;
	/**
	 * 设备号
	 */
	private String cid;
	/**
	 * 手机号
	 */
	private String phone_number;
	/**
	 * IMSI:获取手机唯一标识码的国际用户识别码
	 */
	private String imsi;
	/**
	 * iccid:取SIM卡的唯一标识码的国际集合识别码
	 */
	private String iccid;
	/**
	 * 网络类型
	 */
	private String net_type;
	/**
	 * 设备当前语言
	 */
	private String language;

	/**
	 * uid is declared after language but travels under tag 7, between cid and phone_number,
	 * because readFrom and writeTo place it there.
	 */
	private String uid;
	/**
	 * ip is not part of the stream: neither readFrom nor writeTo touches it, so it exists only on
	 * the local object and a freshly decoded header has it null.
	 */
	private String ip;
	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	} 
 
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	
	public String getNet_type() {
		return net_type;
	}

	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}
	
	@Override
	public void display(StringBuilder sb, int lv) {
		JceDisplayer jd = new JceDisplayer(sb, lv);
		jd.display(app_name, "app_name");
		jd.display(version_name, "version_name");
		jd.display(version_code, "version_code");
		 
		jd.display(android_version, "android_version");
		
		jd.display(android_version, "android_version");
		jd.display(dev_resolution, "dev_resolution");
	    jd.display(model, "model");
		jd.display(dev_resolution, "dev_resolution");
		jd.display(phone_number, "phone_number");
		jd.display(cid, "cid");
		 
		jd.display(uid, "uid");
		 

		jd.display(phone_number, "phone_number");
		jd.display(cid, "info_lac"); 
		jd.display(imsi, "imsi");
		jd.display(iccid, "iccid");
		jd.display(net_type, "net_type");
		jd.display(language, "language"); 
	}

	@Override
	public void readFrom(JceInputStream jis) {
		// Tags run app_name 0, version_name 1, version_code 2, android_version 3, dev_resolution
		// 4, model 5, cid 6, uid 7, phone_number 8, imsi 9, iccid 10, net_type 11 and language 12;
		// every one is read as required.
		int pos = 0;

		this.app_name = jis.readString(pos++, true);
		this.version_name = jis.readString(pos++, true);
		// version_code is the one integer field; passing its current value selects the int
		// overload of read.
		this.version_code = jis.read(version_code, pos++, true);
		
		this.android_version = jis.readString(pos++, true);
		
		this.dev_resolution = jis.readString(pos++, true);
		this.model = jis.readString(pos++, true);
		this.cid = jis.readString(pos++, true);
		
		
		this.uid = jis.readString(pos++, true); 
		this.phone_number = jis.readString(pos++, true);
		 
		this.imsi = jis.readString(pos++, true);
		this.iccid = jis.readString(pos++, true);
		this.net_type = jis.readString(pos++, true);
		this.language = jis.readString(pos++, true); 
	}

	@Override
	public void writeTo(JceOutputStream jos) {
		// Fields must be listed in exactly the order readFrom reads them, since pos++ hands out
		// tags by position; inserting a field mid-list shifts every later tag by one.
		int pos = 0;
		jos.write(app_name, pos++);
		jos.write(version_name, pos++);
		jos.write(version_code, pos++);
		jos.write(android_version, pos++);
		jos.write(dev_resolution, pos++);
		jos.write(model, pos++);
		jos.write(cid, pos++); 
		jos.write(uid, pos++);  
		jos.write(phone_number, pos++);
		jos.write(imsi, pos++);
		jos.write(iccid, pos++);
		jos.write(net_type, pos++);
		jos.write(language, pos++);

	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	public String getDev_resolution() {
		return dev_resolution;
	}

	public void setDev_resolution(String dev_resolution) {
		this.dev_resolution = dev_resolution;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
  
}
