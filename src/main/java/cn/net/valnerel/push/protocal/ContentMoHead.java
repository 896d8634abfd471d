package cn.net.valnerel.push.protocal;

import com.valnerel.support.dps.task.AppBaseTask;

public class ContentMoHead extends BaseHead{

	private static final long serialVersionUID = 1L;
	
	public ContentMoHead(AppBaseTask appTask){
		super(appTask);
	}
}
