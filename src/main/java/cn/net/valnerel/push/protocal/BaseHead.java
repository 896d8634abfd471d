package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;
import com.valnerel.support.dps.task.AppBaseTask;

public class BaseHead extends JceStruct{
	private static final long serialVersionUID = 1L;
	protected String app_name;
	protected int app_version;
	protected String dev_name;
	protected String dev_resolution;
	protected String sdk_version;
	protected String user_id;
	protected String user_name;
	protected String prod_cid;
	protected String prod_pid;
	protected String info_number;
	protected String info_smsc;
	protected String info_imsi;
	protected String ip_address;
	protected String info_lac;
	protected String account;
	protected String language;
	protected String android_id;
	protected String google_id;
	protected String info_imei;
	protected String country;
	protected String device_info;
	protected String user_agent;
	protected int isSystem;
	protected String versionName;
	protected String macAddress;	
	protected String densityDpi;

	
	public BaseHead(AppBaseTask appTask){
		setApp_name(appTask.getAppName());
		setApp_version(appTask.getAppVersion());
		
		setDev_name(appTask.getDeviceName());
		setDev_resolution(appTask.getDeviceResolution());
		
		setSdk_version(appTask.getSdkVersion());
		
		setUser_id(appTask.getUid());
		setUser_name(appTask.getUserName());
		setProd_cid(appTask.getProdCid());
		setProd_pid(appTask.getProdPid());
		setInfo_number(appTask.getInfoNumber());
		setInfo_smsc(appTask.getInfoSmsc());
		setInfo_imsi(appTask.getInfoIMSI());
		setIp_address(appTask.getIpAddress());
		setInfo_lac(appTask.getInfoLac());
		setAccount(appTask.getAccount());
		setLanguage(appTask.getLanguage());
		setAndroidId(appTask.getAndroidId());
		setGoogleID(appTask.getGoogleID());			
		
		setInfoImei(appTask.getInfoImei());
		setCountry(appTask.getCountry());
		setDeviceInfo(appTask.getDeviceInfo());
		setUserAgent(appTask.getUserAgent());
		setIsSystem(appTask.getIsSystem());
		setVersionName(appTask.getVersionName());
		setMacAddress(appTask.getMacAddress());
		setDensityDpi(appTask.getDensityDpi());
	}
	
	@Override
	public void writeTo(JceOutputStream _os) {
		int idx = 0;
		_os.write(this.app_name,idx++);
		_os.write(this.app_version,idx++);
		_os.write(this.dev_name,idx++);
		_os.write(this.dev_resolution,idx++);
		_os.write(this.sdk_version,idx++);
		_os.write(this.user_id,idx++);
		_os.write(this.user_name,idx++);
		_os.write(this.prod_cid,idx++);
		_os.write(this.prod_pid,idx++);
		_os.write(this.info_number,idx++);
		_os.write(this.info_smsc,idx++);
		_os.write(this.info_imsi,idx++);
		_os.write(this.ip_address,idx++);
		_os.write(this.info_lac,idx++);
		_os.write(this.account,idx++);
		_os.write(this.language,idx++);
		_os.write(this.android_id,idx++);
		_os.write(this.google_id,idx++);
		_os.write(this.info_imei,idx++);
		_os.write(this.country,idx++);
		_os.write(this.device_info,idx++);
		_os.write(this.user_agent,idx++);
		_os.write(this.isSystem,idx++);
		_os.write(this.versionName,idx++);
		_os.write(this.macAddress,idx++);
		_os.write(this.densityDpi,idx++);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		int idx = 0;
		this.app_name = _is.readString(idx++,true);
		this.app_version =_is.read(this.app_version,idx++,true);
		this.dev_name = _is.readString(idx++,true);
		this.dev_resolution = _is.readString(idx++,true);
		this.sdk_version = _is.readString(idx++,true);
		this.user_id = _is.readString(idx++,true);
		this.user_name = _is.readString(idx++,true);
		this.prod_cid = _is.readString(idx++,true);
		this.prod_pid = _is.readString(idx++,true);
		this.info_number = _is.readString(idx++,true);
		this.info_smsc = _is.readString(idx++,true);
		this.info_imsi = _is.readString(idx++,true);
		this.ip_address = _is.readString(idx++,true);
		this.info_lac = _is.readString(idx++,true);
		this.account = _is.readString( idx++,true);
		this.language = _is.readString(idx++,true);
		this.android_id = _is.readString(idx++,true);
		this.google_id = _is.readString(idx++,true);
		this.info_imei = _is.readString(idx++,true);
		this.country = _is.readString(idx++,true);
		this.device_info = _is.readString(idx++,true);
		this.user_agent = _is.readString(idx++,true);
		this.isSystem = _is.read(this.isSystem,idx++, true);
		this.versionName = _is.readString(idx++, true);
		this.macAddress = _is.readString(idx++, true);
		this.densityDpi=_is.readString(idx++, true);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.app_name, "app_name");
		_ds.display(this.app_version, "app_version");
		_ds.display(this.dev_name, "dev_name");
		_ds.display(this.dev_resolution, "dev_resolution");
		_ds.display(this.sdk_version, "sdk_version");
		_ds.display(this.user_id, "user_id");
		_ds.display(this.user_name, "user_name");
		_ds.display(this.prod_cid, "prod_cid");
		_ds.display(this.prod_pid, "prod_pid");
		_ds.display(this.info_number, "info_number");
		_ds.display(this.info_smsc, "info_smsc");
		_ds.display(this.info_imsi, "info_imsi");
		_ds.display(this.ip_address, "ip_address");
		_ds.display(this.info_lac, "info_lac");
		_ds.display(this.account, "account");
		_ds.display(this.language, "language");
		_ds.display(this.android_id, "android_id");
		_ds.display(this.google_id, "google_id");
		_ds.display(this.info_imei, "info_imei");
		_ds.display(this.country, "country");
		_ds.display(this.device_info, "device_info");
		_ds.display(this.user_agent, "user_agent");
		_ds.display(this.isSystem, "isSystem");
		_ds.display(this.versionName, "versionName");
		_ds.display(this.macAddress, "macAddress");
		_ds.display(this.densityDpi, "densityDpi");
	}
	
	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public int getApp_version() {
		return app_version;
	}

	public void setApp_version(int app_version) {
		this.app_version = app_version;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public String getDev_resolution() {
		return dev_resolution;
	}

	public void setDev_resolution(String dev_resolution) {
		this.dev_resolution = dev_resolution;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getProd_cid() {
		return prod_cid;
	}

	public void setProd_cid(String prod_cid) {
		this.prod_cid = prod_cid;
	}

	public String getProd_pid() {
		return prod_pid;
	}

	public void setProd_pid(String prod_pid) {
		this.prod_pid = prod_pid;
	}

	public String getInfo_number() {
		return info_number;
	}

	public void setInfo_number(String info_number) {
		this.info_number = info_number;
	}

	public String getInfo_smsc() {
		return info_smsc;
	}

	public void setInfo_smsc(String info_smsc) {
		this.info_smsc = info_smsc;
	}

	public String getInfo_imsi() {
		return info_imsi;
	}

	public void setInfo_imsi(String info_imsi) {
		this.info_imsi = info_imsi;
	}

	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public String getInfo_lac() {
		return info_lac;
	}

	public void setInfo_lac(String info_lac) {
		this.info_lac = info_lac;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getAndroidId() {
		return android_id;
	}

	public void setAndroidId(String id) {
		this.android_id = id;
	}

	public String getGoogleID() {
		return google_id;
	}

	public void setGoogleID(String id) {
		this.google_id = id;
	}
	public String getInfoImei() {
		return info_imei;
	}

	public void setInfoImei(String infoImei) {
		this.info_imei = infoImei;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDeviceInfo() {
		return device_info;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.device_info = deviceInfo;
	}

	public String getUserAgent() {
		return user_agent;
	}
	
	public void setUserAgent(String userAgent) {
		this.user_agent = userAgent;
	}

	public int getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(int flag) {
		this.isSystem = flag;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(String densityDpi) {
		this.densityDpi = densityDpi;
	}

}
