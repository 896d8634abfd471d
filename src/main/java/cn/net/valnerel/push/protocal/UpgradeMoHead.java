/*
 * Header type with no fields of its own; its one constructor passes the given task straight to
 * BaseHead.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.support.dps.task.AppBaseTask;

/**
 * package: cn.net.valnerel.push.protocal 
 */
public class UpgradeMoHead extends BaseHead {
	private static final long serialVersionUID = 1L;

	public UpgradeMoHead(AppBaseTask appTask) {
		super(appTask);
	}

}
