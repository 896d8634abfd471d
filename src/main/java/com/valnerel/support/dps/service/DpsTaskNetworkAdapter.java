package com.valnerel.support.dps.service;

import android.content.ContentValues;

import cn.net.valnerel.push.protocal.AppsMoBody;
import cn.net.valnerel.push.protocal.AppsMoHead;
import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.ContentMoHead;
import cn.net.valnerel.push.protocal.ContentMtBody;
import cn.net.valnerel.push.protocal.HeaderMoBody;
import cn.net.valnerel.push.protocal.HeaderMoHead;
import cn.net.valnerel.push.protocal.HeaderMtBody;
import cn.net.valnerel.push.protocal.HitsMoBody;
import cn.net.valnerel.push.protocal.HitsMoHead;
import cn.net.valnerel.push.protocal.JobBase;

import com.valnerel.support.dps.task.AppBaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a task into the heads and bodies of its requests, and the server's header and content into what the
 * client keeps: the config values, the paVersions and the jobs.
 */
public class DpsTaskNetworkAdapter {
	private AppBaseTask mTask;
	private HeaderMtBody mHeader;
	private ContentMtBody mContent;

	public DpsTaskNetworkAdapter(AppBaseTask task) {
		mTask = task;
	}

	public DpsTaskNetworkAdapter(HeaderMtBody header) {
		mHeader = header;
	}

	public DpsTaskNetworkAdapter(ContentMtBody content) {
		mContent = content;
	}

	public boolean isAppInfo() {
		return mTask.getTaskType() == AppBaseTask.TYPE_APP_INFO;
	}

	public boolean isClickInfo() {
		return mTask.getTaskType() == AppBaseTask.TYPE_CLICK_INFO;
	}

	public AppsMoHead getaMoHead() {
		return new AppsMoHead(mTask);
	}

	public AppsMoBody getaMoBody() {
		AppsMoBody body = new AppsMoBody();
		body.setAppCount(mTask.getApps().size());
		body.setList(mTask.getApps());
		return body;
	}

	public HitsMoHead getAppHitsMoHead() {
		return new HitsMoHead(mTask);
	}

	public HitsMoBody getAppHitsMoBody() {
		HitsMoBody body = new HitsMoBody();
		body.setList(mTask.getHits());
		return body;
	}

	public HeaderMoHead getMoHead() {
		return new HeaderMoHead(mTask);
	}

	public HeaderMoBody getMoBody() {
		HeaderMoBody body = new HeaderMoBody();
		body.setLastPaVersion(mTask.getPaVersions());
		return body;
	}

	public ContentMoHead getcMoHead() {
		return new ContentMoHead(mTask);
	}

	public ContentMoBody getcMoBody() {
		ContentMoBody body = new ContentMoBody();
		body.setPaVersion(mTask.getPaVersions());
		body.setUnexePaVersions(mTask.getPaVersions());
		return body;
	}

	/** The header's intervals and retries, in the columns of the config table. */
	public ContentValues getConfigValues() {
		ContentValues values = new ContentValues();
		values.put("LongInterval", mHeader.getLongInterval());
		values.put("unitInterval", mHeader.getUnitInterval());
		values.put("networkingConditions", mHeader.getNetworkingConditions());
		values.put("headerRetryInterval", mHeader.getHeaderRetryInterval());
		values.put("headerRetryCount", mHeader.getHeaderRetryCount());
		values.put("contentNetworkingInterval", mHeader.getContentNetworkingInterval());
		values.put("contentRetryInterVal", mHeader.getContentRetryInterVal());
		values.put("contentRetryCount", mHeader.getContentRetryCount());
		return values;
	}

	/** The header's paVersions, comma separated. */
	public String getPaVersions() {
		return mHeader.getPaVersion();
	}

	/** Seconds to wait before the content request. */
	public long getContentNetworkingInterval() {
		return mHeader.getContentNetworkingInterval();
	}

	public List<JobBase> getJobs() {
		return mContent == null || mContent.getList() == null ? new ArrayList<JobBase>() : mContent.getList();
	}
}
