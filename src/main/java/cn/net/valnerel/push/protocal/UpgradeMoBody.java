/*
 * Holds one package-upgrade record: package name, MD5 value, version code, built-in flag, file
 * path and signature MD5. It moves that record through the JCE stream format. writeTo and readFrom
 * use fixed tags 0 to 5 in the same order, and display prints the fields in that order too. Every
 * tag is read with the required flag set, so a stream built by writeTo decodes back field for
 * field.
 */
package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

/**
 * package: cn.net.valnerel.push.protocal
 */
public class UpgradeMoBody extends JceStruct {
	private static final long serialVersionUID = 1L;

	/**
	 * 包名
	 */
	private String packageName;
	/**
	 * MD5值
	 */
	private String md5Str;
	/**
	 * 版本号
	 */
	private int versionCode;
	/**
	 * 是否预埋 true:预埋  false：未预埋
	 */
	private boolean bBuildin;
	/**
	 * 文件存放路径
	 */
	private String filePath;
	/**
	 * Signature MD5 string, carried under tag 5 after filePath; it has no doc comment but is
	 * serialized like the other fields.
	 */
	private String sigMd5;

	@Override
	public void display(StringBuilder os, int level) {
		JceDisplayer _ds = new JceDisplayer(os, level); 
		_ds.display(packageName, "packageName");
		_ds.display(md5Str, "md5Str");
		_ds.display(versionCode, "versionCode");
		_ds.display(bBuildin, "bBuildin");
		_ds.display(filePath, "filePath");
		_ds.display(sigMd5, "sigMd5");

	}

	@Override
	public void readFrom(JceInputStream is) {
		packageName = is.readString(0, true);
		md5Str = is.readString(1, true);
		// For the primitive fields, the current value is passed in to pick the int or boolean
		// overload of read; the value the stream returns then overwrites the field.
		versionCode = is.read(versionCode,2, true);
		bBuildin = is.read(bBuildin,3, true);
		filePath = is.readString(4, true);
		sigMd5 = is.readString(5, true);
		
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(packageName, 0);
		os.write(md5Str, 1);
		os.write(versionCode, 2);
		os.write(bBuildin, 3);
		os.write(filePath, 4);
		os.write(sigMd5, 5);
		
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMd5Str() {
		return md5Str;
	}

	public void setMd5Str(String md5Str) {
		this.md5Str = md5Str;
	}
 
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isbBuildin() {
		return bBuildin;
	}

	public void setbBuildin(boolean bBuildin) {
		this.bBuildin = bBuildin;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getSigMd5() {
		return sigMd5;
	}

	public void setSigMd5(String sigMd5) {
		this.sigMd5 = sigMd5;
	}
	
	
}
