package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

public class AppUseInfo extends JceStruct {

	private static final long serialVersionUID = 1L;

	private long id;
	private String className;         /*Activity类名*/
	private String packageName;       /*Activity的包名*/
	private String jsonString;       /*上传的json字符串*/
	private String lastTime;          /*上次使用到此次使用的时间*/
	private String count;             /*使用的次数*/


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	

	@Override
	public void display(StringBuilder os, int level) {
		
	}

	@Override
	public void readFrom(JceInputStream is) {
		className = is.readString(0, true);
		packageName = is.readString(1, true);
		jsonString = is.readString(2, true);
		lastTime = is.readString(3, true);
		count = is.readString(4, true);
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(className, 0);
		os.write(packageName, 1);
		os.write(jsonString, 2);
		os.write(lastTime, 3);
		os.write(count, 4);
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
