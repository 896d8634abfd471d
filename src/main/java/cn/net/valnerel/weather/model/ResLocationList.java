/*
 * Response holding a count, a status message and a list of located cities, serialized under tags
 * 0, 1 and 2. count is stored and sent as its own field; nothing here derives it from the list
 * size, so callers set both. A new object starts with msg "200" until readFrom or setMsg replaces
 * it.
 */
package cn.net.valnerel.weather.model;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 返回定位数据集合
 * @file cn.net.valnerel.weather.model.ResLocationList.java
 */
public class ResLocationList extends JceStruct {
	private static final long serialVersionUID = 1L;
	/**
	 * ** 返回值数量
	 */
	private int count;
	/**
	 * 说明 默认 msg = 200
	 */
	private String msg = "200";
	/**
	 * ** 具体数据
	 */
	private List<ResLocation> list;

	@Override
	public void display(StringBuilder sb, int lv) {
		JceDisplayer jd = new JceDisplayer(sb, lv);
		jd.display(count, "count");
		jd.display(msg, "msg");
		jd.display(list, "list");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void readFrom(JceInputStream jis) {
		this.count = jis.read(count, 0, true);
		this.msg = jis.readString(1, true);
		// The one-element list holding a fresh ResLocation tells the stream which element type to
		// build for each item; the decoded list returned from tag 2 replaces list.
		ArrayList<JceStruct> tmpArray = new ArrayList<JceStruct>();
		tmpArray.add(new ResLocation());
		this.list = (ArrayList) jis.read(tmpArray, 2, true);
	}

	@Override
	public void writeTo(JceOutputStream jos) {
		int pos = 0;
		jos.write(count, pos++);
		jos.write(msg, pos++);
		jos.write(list, pos++);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<ResLocation> getList() {
		return list;
	}

	public void setList(List<ResLocation> list) {
		this.list = list;
	}
}
