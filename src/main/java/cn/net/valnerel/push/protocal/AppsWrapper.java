package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * An installed app, as the app-info upload reports it.
 */
public class AppsWrapper extends JceStruct {
	private static final long serialVersionUID = 1L;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String appName;

	public AppsWrapper() {
	}

	@Override
	public void display(StringBuilder sb, int level) {
		JceDisplayer ds = new JceDisplayer(sb, level);
		ds.display(packageName, "packageName");
		ds.display(versionCode, "versionCode");
		ds.display(versionName, "versionName");
		ds.display(appName, "appName");
	}

	@Override
	public void readFrom(JceInputStream is) {
		packageName = is.readString(0, true);
		versionCode = is.read(versionCode, 1, true);
		versionName = is.readString(2, true);
		appName = is.readString(3, true);
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(packageName, 0);
		os.write(versionCode, 1);
		os.write(versionName, 2);
		os.write(appName, 3);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
