/*
 * Response body holding one forecast payload as a single JSON string, stored under tag 0 in the
 * JCE stream format.
 */
package cn.net.valnerel.weather.model;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * @Desc 返回天气JSON数据
 * @file cn.net.valnerel.weather.model.ResForecasts.java
 */
public class ResForecasts extends JceStruct {
	private static final long serialVersionUID = 1L;
	private String json;

	@Override
	public void display(StringBuilder sb, int lv) {
		JceDisplayer jd = new JceDisplayer(sb, lv);
		jd.display(json, "json");
	}

	@Override
	public void readFrom(JceInputStream jis) {
		int pos = 0;
		// The String overload of read is chosen by passing json as the type argument; tag 0 is
		// required, and the result replaces json.
		this.json = jis.read(json, pos++, true);
	}

	@Override
	public void writeTo(JceOutputStream jos) {
		int pos = 0;
		jos.write(json, pos++);
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
