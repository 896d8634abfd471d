/*
 * Adds no fields to BaseHead and only passes an AppBaseTask to the parent constructor.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.support.dps.task.AppBaseTask;

public class HitsMoHead extends BaseHead {
  private static final long serialVersionUID = 1L;


  public HitsMoHead(AppBaseTask appTask) {
    super(appTask);
  }


}
