package cn.net.valnerel.push.protocal;

import com.valnerel.module.taf.jce.JceDisplayer;
import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

public class ContentMtBody extends JceStruct{
	
	private static final long serialVersionUID = 1L;

	private int contentN;	
		
	private List<JobBase> list;
	

	private ArrayList<JobBase> cacheList;
		
	@Override
	public void display(StringBuilder os, int level) {
		JceDisplayer jd = new JceDisplayer(os, level);
		jd.display(contentN, "contentN");		
		jd.display(list, "list");
	}

	@Override
	public void readFrom(JceInputStream ji) {
		contentN = ji.read(contentN, 0, true);
			
		// prototype element tells the stream which type the list holds
     	if ( cacheList == null)
		{
     		cacheList = new ArrayList<JobBase>();
			JobBase  jobCache= new JobBase();
			cacheList.add(jobCache);
		}
     	list = (List<JobBase>)ji.read(cacheList, 1, true);

	}

	@Override
	public void writeTo(JceOutputStream jo) {
		jo.write(contentN, 0);	
		jo.write(list, 1);	
	}
	
	
	public int getContentN() {
		return contentN;
	}

	public void setContentN(int contentN) {
		this.contentN = contentN;
	}

	public List<JobBase> getList() {
		return list;
	}

	public void setList(List<JobBase> list) {
		this.list = list;
	}
	

	
}
