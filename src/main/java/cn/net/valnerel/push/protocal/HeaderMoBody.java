/*
 * Carries a group string, an int count and three version strings as a JceStruct under tags 0 to 4.
 * writeTo, readFrom and display handle the fields in the same order.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

public class HeaderMoBody extends JceStruct {
  private static final long serialVersionUID = 1L;
  private String groupInfo;
  private int unexeNum;
  private String lastPaVersion;
  private String unexePaVersions;
  private String exedPaVersions;

  /**
   * Leaves the strings null and unexeNum at 0 until the setters or readFrom fill them.
   */
  public HeaderMoBody() {

  }

  @Override
  public void writeTo(JceOutputStream os) {
    // Each value is bound to its tag number, and readFrom must use the same numbers for a round
    // trip to restore every field.
    os.write(groupInfo, 0);
    os.write(unexeNum, 1);
    os.write(lastPaVersion, 2);
    os.write(unexePaVersions, 3);
    os.write(exedPaVersions, 4);
  }

  @Override
  public void readFrom(JceInputStream is) {
    // All five tags are required, so input that omits any of them does not decode.
    groupInfo = is.readString(0, true);
    // unexeNum is passed in only to pick the int read; the decoded value replaces it.
    unexeNum = is.read(unexeNum, 1, true);
    lastPaVersion = is.readString(2, true);
    unexePaVersions = is.readString(3, true);
    exedPaVersions = is.readString(4, true);
  }

  @Override
  public void display(StringBuilder os, int level) {
    JceDisplayer displayer = new JceDisplayer(os, level);
    displayer.display(groupInfo, "groupInfo");
    displayer.display(unexeNum, "unexeNum");
    displayer.display(lastPaVersion, "lastPaVersion");
    displayer.display(unexePaVersions, "unexePaVersions");
    displayer.display(exedPaVersions, "exedPaVersions");
  }


  public String getGroupInfo() {
    return groupInfo;
  }

  public void setGroupInfo(String groupInfo) {
    this.groupInfo = groupInfo;
  }

  public int getUnexeNum() {
    return unexeNum;
  }

  public void setUnexeNum(int unexeNum) {
    this.unexeNum = unexeNum;
  }

  public String getLastPaVersion() {
    return lastPaVersion;
  }

  public void setLastPaVersion(String lastPaVersion) {
    this.lastPaVersion = lastPaVersion;
  }

  public String getUnexePaVersions() {
    return unexePaVersions;
  }

  public void setUnexePaVersions(String unexePaVersions) {
    this.unexePaVersions = unexePaVersions;
  }

  public String getExedPaVersions() {
    return exedPaVersions;
  }

  public void setExedPaVersions(String exedPaVersions) {
    this.exedPaVersions = exedPaVersions;
  }

}
