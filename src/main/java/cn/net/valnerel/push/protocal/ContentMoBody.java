package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

public class ContentMoBody extends JceStruct{
	private static final long serialVersionUID = 1L;
	private int unexeNum;
	private String lastPaVersion;
	private String unexePaVersions;
	private String exedPaVersions;
	private String PaVersion;

	@Override
	public void display(StringBuilder os, int level) {
		JceDisplayer _ds = new JceDisplayer(os, level);
		_ds.display(this.unexeNum, "unexeNum");
		_ds.display(this.lastPaVersion, "lastPaVersion");
		_ds.display(this.unexePaVersions, "unexePaVersions");
		_ds.display(this.exedPaVersions, "exedPaVersions");
		_ds.display(this.PaVersion, "PaVersion");
	}

	@Override
	public void readFrom(JceInputStream is) {
		this.unexeNum = is.read(this.unexeNum, 0, true);
		this.lastPaVersion = is.readString(1, true);
		this.unexePaVersions = is.readString(2, true);
		this.exedPaVersions = is.readString(3, true);
		this.PaVersion = is.readString(4, true);
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(unexeNum, 0);
		os.write(lastPaVersion, 1);
		os.write(unexePaVersions, 2);
		os.write(exedPaVersions, 3);
		os.write(PaVersion, 4);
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


	public String getPaVersion() {
		return PaVersion;
	}


	public void setPaVersion(String paVersion) {
		PaVersion = paVersion;
	}
}
