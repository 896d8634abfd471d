package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * One pushed job: what to show (title, message, icons) and what it does (its type: a message with an intent,
 * an app download, running an app, the recommendation popup, or settings in params).
 */
public class JobBase extends JceStruct {
	private static final long serialVersionUID = 1L;
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_RUN_APP = "runapp";
	public static final String TYPE_POPUP = "popup";
	public static final String TYPE_SETTING = "setting";

	private String paVersion;
	private String type;
	private String title;
	private String message;
	private String iconUrl;
	private String bigIconUrl;
	private String intentUri;
	private String downloadUrl;
	private String params;
	private boolean silent;

	public JobBase() {
	}

	@Override
	public void display(StringBuilder sb, int level) {
		JceDisplayer ds = new JceDisplayer(sb, level);
		ds.display(paVersion, "paVersion");
		ds.display(type, "type");
		ds.display(title, "title");
		ds.display(message, "message");
		ds.display(iconUrl, "iconUrl");
		ds.display(bigIconUrl, "bigIconUrl");
		ds.display(intentUri, "intentUri");
		ds.display(downloadUrl, "downloadUrl");
		ds.display(params, "params");
		ds.display(silent, "silent");
	}

	@Override
	public void readFrom(JceInputStream is) {
		paVersion = is.readString(0, true);
		type = is.readString(1, true);
		title = is.readString(2, true);
		message = is.readString(3, true);
		iconUrl = is.readString(4, true);
		bigIconUrl = is.readString(5, true);
		intentUri = is.readString(6, true);
		downloadUrl = is.readString(7, true);
		params = is.readString(8, true);
		silent = is.read(silent, 9, false);
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(paVersion, 0);
		os.write(type, 1);
		os.write(title, 2);
		os.write(message, 3);
		os.write(iconUrl, 4);
		os.write(bigIconUrl, 5);
		os.write(intentUri, 6);
		os.write(downloadUrl, 7);
		os.write(params, 8);
		os.write(silent, 9);
	}

	public String getPaVersion() {
		return paVersion;
	}

	public void setPaVersion(String paVersion) {
		this.paVersion = paVersion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBigIconUrl() {
		return bigIconUrl;
	}

	public void setBigIconUrl(String bigIconUrl) {
		this.bigIconUrl = bigIconUrl;
	}

	public String getIntentUri() {
		return intentUri;
	}

	public void setIntentUri(String intentUri) {
		this.intentUri = intentUri;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}
}
