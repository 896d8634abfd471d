/*
 * Holds thirteen app, device and user fields as a JceStruct and converts them to and from the
 * tagged JCE format under tags 0 to 12. readFrom and writeTo tie each field to a fixed tag number,
 * and display prints the same fields in that order. The tag, not the position in the method, is
 * what links a writer to a reader. Fields are plain mutable state set only through the setters or
 * by readFrom, with no checks on their values.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

public class ContentMtHead extends JceStruct {
  private static final long serialVersionUID = 1L;
  private String app_name;
  /**
   * The only numeric field, so its tag carries an int rather than a string.
   */
  private int app_version;
  private String dev_name;
  private String dev_resolution;
  private String sdk_version;
  private String user_id;
  private String user_name;
  private String prod_cid;
  private String prod_pid;
  private String info_number;
  private String info_smsc;
  private String info_imsi;
  private String info_lac;

  @Override
  public void display(StringBuilder os, int level) {
    JceDisplayer displayer = new JceDisplayer(os, level);
    displayer.display(app_name, "app_name");
    displayer.display(app_version, "app_version");
    displayer.display(dev_name, "dev_name");
    displayer.display(dev_resolution, "dev_resolution");
    displayer.display(sdk_version, "sdk_version");
    displayer.display(user_id, "user_id");
    displayer.display(user_name, "user_name");
    displayer.display(prod_cid, "prod_cid");
    displayer.display(prod_pid, "prod_pid");
    displayer.display(info_number, "info_number");
    displayer.display(info_smsc, "info_smsc");
    displayer.display(info_imsi, "info_imsi");
    displayer.display(info_lac, "info_lac");
  }

  @Override
  public void readFrom(JceInputStream is) {
    app_name = is.readString(0, true);
    // The current app_version only selects the int read and is replaced by the decoded value.
    app_version = is.read(app_version, 1, true);
    dev_name = is.readString(2, true);
    dev_resolution = is.readString(3, true);
    sdk_version = is.readString(4, true);
    user_id = is.readString(5, true);
    user_name = is.readString(6, true);
    prod_cid = is.readString(7, true);
    prod_pid = is.readString(8, true);
    info_number = is.readString(9, true);
    info_smsc = is.readString(10, true);
    info_imsi = is.readString(11, true);
    // Tag 12 is info_lac here, while HeaderMtHead decodes the same tag as ip_address.
    info_lac = is.readString(12, true);
  }

  @Override
  public void writeTo(JceOutputStream os) {
    os.write(app_name, 0);
    os.write(app_version, 1);
    os.write(dev_name, 2);
    os.write(dev_resolution, 3);
    os.write(sdk_version, 4);
    os.write(user_id, 5);
    os.write(user_name, 6);
    os.write(prod_cid, 7);
    os.write(prod_pid, 8);
    os.write(info_number, 9);
    os.write(info_smsc, 10);
    os.write(info_imsi, 11);
    os.write(info_lac, 12);
  }

  public String getApp_name() {
    return app_name;
  }

  public void setApp_name(String app_name) {
    this.app_name = app_name;
  }

  public int getApp_version() {
    return app_version;
  }

  public void setApp_version(int app_version) {
    this.app_version = app_version;
  }

  public String getDev_name() {
    return dev_name;
  }

  public void setDev_name(String dev_name) {
    this.dev_name = dev_name;
  }

  public String getDev_resolution() {
    return dev_resolution;
  }

  public void setDev_resolution(String dev_resolution) {
    this.dev_resolution = dev_resolution;
  }

  public String getSdk_version() {
    return sdk_version;
  }

  public void setSdk_version(String sdk_version) {
    this.sdk_version = sdk_version;
  }

  public String getUser_id() {
    return user_id;
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id;
  }

  public String getUser_name() {
    return user_name;
  }

  public void setUser_name(String user_name) {
    this.user_name = user_name;
  }

  public String getProd_cid() {
    return prod_cid;
  }

  public void setProd_cid(String prod_cid) {
    this.prod_cid = prod_cid;
  }

  public String getProd_pid() {
    return prod_pid;
  }

  public void setProd_pid(String prod_pid) {
    this.prod_pid = prod_pid;
  }

  public String getInfo_number() {
    return info_number;
  }

  public void setInfo_number(String info_number) {
    this.info_number = info_number;
  }

  public String getInfo_smsc() {
    return info_smsc;
  }

  public void setInfo_smsc(String info_smsc) {
    this.info_smsc = info_smsc;
  }

  public String getInfo_imsi() {
    return info_imsi;
  }

  public void setInfo_imsi(String info_imsi) {
    this.info_imsi = info_imsi;
  }

  public String getInfo_lac() {
    return info_lac;
  }

  public void setInfo_lac(String info_lac) {
    this.info_lac = info_lac;
  }

}
