package cn.net.valnerel.push.protocal;

import com.valnerel.support.dps.task.AppBaseTask;

public class AppsMoHead extends BaseHead {
	private static final long serialVersionUID = 1L;
	
	public AppsMoHead(AppBaseTask appTask) {
		
		super(appTask);
	}
}
