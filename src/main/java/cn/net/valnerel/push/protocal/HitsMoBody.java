/*
 * Encodes an int count at tag 0 and a list of AppUseInfo at tag 1 as a JceStruct.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

public class HitsMoBody extends JceStruct {
  private static final long serialVersionUID = 1L;
  /**
   * Set only by readFrom and never derived from list, so a fresh instance writes 0 whatever the
   * list length.
   */
  private int appCount;
  /**
   * Built on the first readFrom and kept for later reads; writeTo and display never use it.
   */
  private List<AppUseInfo> temp;
  private List<AppUseInfo> list;

  public HitsMoBody() {}

  @Override
  public void display(StringBuilder os, int level) {
    JceDisplayer displayer = new JceDisplayer(os, level);
    displayer.display(appCount, "appCount");
    displayer.display(list, "list");
  }

  @Override
  public void readFrom(JceInputStream is) {
    appCount = is.read(appCount, 0, true);
    // prototype element tells the reader which element type the list holds
    if (temp == null) {
      temp = new ArrayList<AppUseInfo>();
      temp.add(new AppUseInfo());
    }
    // The required flag makes a missing tag 1 fail the read; the result is cast unchecked to the
    // list type.
    list = (List<AppUseInfo>) is.read(temp, 1, true);
  }

  @Override
  public void writeTo(JceOutputStream os) {
    os.write(appCount, 0);
    os.write(list, 1);
  }

  public List<AppUseInfo> getList() {
    return list;
  }

  public void setList(List<AppUseInfo> list) {
    this.list = list;
  }



}
