package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import java.util.List;

public class AppsMoBody extends JceStruct{
	private static final long serialVersionUID = 1L;
	private int appCount;
	private List<AppsWrapper> list;
	
	@Override
	public void display(StringBuilder os, int level) {
		JceDisplayer _ds = new JceDisplayer(os, level);
		_ds.display(appCount, "appCount");
		_ds.display(list, "list");
	}

	@Override
	public void readFrom(JceInputStream is) {
		appCount = is.read(appCount, 0, true);
		list = (List<AppsWrapper>)is.readList(1, true);
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(appCount, 0);
		os.write(list, 1);
	}

	public int getAppCount() {
		return appCount;
	}

	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}

	public List<AppsWrapper> getList() {
		return list;
	}

	public void setList(List<AppsWrapper> list) {
		this.list = list;
	}
}
