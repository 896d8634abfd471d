/*
 * Holds a version string and eight int settings as a JceStruct. The wire tags do not follow the
 * declaration order. unitInterval is declared second but travels as tag 8, and it is the only
 * optional field; the rest take tags 0 to 7 in the order readFrom and writeTo list them. display
 * follows declaration order, so its output order differs from the tag order. The fields have
 * package access, so other classes in this package can change them without going through the
 * accessors.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

public class HeaderMtBody extends JceStruct {
  private static final long serialVersionUID = 1L;
  String paVersion;
  int LongInterval;// 轮询间隔
  int unitInterval;// 短间隔时间
  int networkingConditions; // 网络状况
  int headerRetryInterval; // 帧头重试间隔
  int headerRetryCount; // 帧头重试次数
  int contentNetworkingInterval; // 帧内容网络状况
  int contentRetryInterVal; // 帧内容重试间隔
  int contentRetryCount; // 帧内容重试次数

  public HeaderMtBody() {

  }

  @Override
  public void display(StringBuilder os, int level) {

    JceDisplayer displayer = new JceDisplayer(os, level);
    displayer.display(paVersion, "paVersion");
    displayer.display(LongInterval, "LongInterval");
    displayer.display(unitInterval, "unitInterval");
    displayer.display(networkingConditions, "networkingConditions");
    displayer.display(headerRetryInterval, "headerRetryInterval");
    displayer.display(headerRetryCount, "headerRetryCount");
    displayer.display(contentNetworkingInterval, "contentNetworkingInterval");
    displayer.display(contentRetryInterVal, "contentRetryInterVal");
    displayer.display(contentRetryCount, "contentRetryCount");
  }

  @Override
  public void readFrom(JceInputStream is) {
    // Tags 0 through 7 are read as required in ascending order; a stream missing any of them fails
    // to decode.
    paVersion = is.readString(0, true);
    LongInterval = is.read(LongInterval, 1, true);
    networkingConditions = is.read(networkingConditions, 2, true);
    headerRetryInterval = is.read(headerRetryInterval, 3, true);
    headerRetryCount = is.read(headerRetryCount, 4, true);
    contentNetworkingInterval = is.read(contentNetworkingInterval, 5, true);
    contentRetryInterVal = is.read(contentRetryInterVal, 6, true);
    contentRetryCount = is.read(contentRetryCount, 7, true);
    // Read last with the required flag off. If tag 8 is absent, the unitInterval passed in comes
    // back unchanged, so a stream ending at tag 7 still decodes. A fresh object, for example,
    // keeps its 0.
    unitInterval = is.read(unitInterval, 8, false);

  }

  @Override
  public void writeTo(JceOutputStream os) {

    os.write(paVersion, 0);
    os.write(LongInterval, 1);
    os.write(networkingConditions, 2);
    os.write(headerRetryInterval, 3);
    os.write(headerRetryCount, 4);
    os.write(contentNetworkingInterval, 5);
    os.write(contentRetryInterVal, 6);
    os.write(contentRetryCount, 7);
    // Always written, so a reader that treats tag 8 as required still finds it in this class's
    // output.
    os.write(unitInterval, 8);

  }

  public String getPaVersion() {
    return paVersion;
  }

  public void setPaVersion(String paVersion) {
    this.paVersion = paVersion;
  }

  public int getLongInterval() {
    return LongInterval;
  }

  public void setLongInterval(int longInterval) {
    LongInterval = longInterval;
  }

  public int getUnitInterval() {
    return unitInterval;
  }

  /**
   * Assigns unitInterval even though the parameter is named longInterval; LongInterval is not
   * touched.
   */
  public void setUnitInterval(int longInterval) {
    unitInterval = longInterval;
  }

  public int getNetworkingConditions() {
    return networkingConditions;
  }

  public void setNetworkingConditions(int networkingConditions) {
    this.networkingConditions = networkingConditions;
  }

  public int getHeaderRetryInterval() {
    return headerRetryInterval;
  }

  public void setHeaderRetryInterval(int headerRetryInterval) {
    this.headerRetryInterval = headerRetryInterval;
  }

  public int getHeaderRetryCount() {
    return headerRetryCount;
  }

  public void setHeaderRetryCount(int headerRetryCount) {
    this.headerRetryCount = headerRetryCount;
  }

  public int getContentNetworkingInterval() {
    return contentNetworkingInterval;
  }

  public void setContentNetworkingInterval(int contentNetworkingInterval) {
    this.contentNetworkingInterval = contentNetworkingInterval;
  }

  public int getContentRetryInterVal() {
    return contentRetryInterVal;
  }

  public void setContentRetryInterVal(int contentRetryInterVal) {
    this.contentRetryInterVal = contentRetryInterVal;
  }

  public int getContentRetryCount() {
    return contentRetryCount;
  }

  public void setContentRetryCount(int contentRetryCount) {
    this.contentRetryCount = contentRetryCount;
  }

}
