/*
 * Runs remote actions for launcher items. An item's remoteUri is parsed as an intent, and the
 * component class it names is created by reflection as an IAppRemoter. Each remoter is stored in
 * an AgentInfo keyed by the request id of the caller's listener, so fetchInitialData and repeated
 * requestRemoteData calls for that listener reuse it. requestRemoteData starts the action, or
 * stops it if it is running, with this agent registered as the remoter's callbacks. Those
 * callbacks route each event by result id to the stored listener and the RemoteResultHandler, and
 * onEnd removes the entry.
 */
package com.valnerel.module;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.module.AppRemoteRequestListener.RemoteReqInfo;
import com.valnerel.module.AppRemoteRequestListener.RemoteRspInfo;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * <br> 功能简述: 远程Agent控制类
 * <br> 功能详细描述: 管理远程请求服务的生命周期，及调用远程请求服务的方法
 */ 
public class AppRemoteAgent implements IAppRemoter.Callbacks<RemoteRspInfo> {
	private static final int INT_MAX = 2147483647;
	
	/**
	 * Has the form Intent.parseUri reads, with a component whose class name initAgentInfo would
	 * load as a remoter.
	 */
	public static final String REMOTE_DOWNLOAD_URI = "intent:#Intent;component=com.valnerel.launcher/com.valnerel.module.remoter.AppDownloadRemoter;end";
	public static final String SELECTION_TITLE = "title";
	public static final String SELECTION_CONTENT = "content";
	public static final String SELECTION_PROGRESS = "progress";

	/**
	 * Status codes passed to RemoteResultHandler.onStatusChanged by the remoter callbacks below.
	 */
	public static final int STATUS_START = 0x11;
	public static final int STATUS_PAUSE = 0x22;
	public static final int STATUS_ERR = 0x44;
	public static final int STATUS_FINISH = 0x33;
			  
	/**
	 * Static, so ids come from one counter shared by every agent in the process.
	 */
	private static int id = 0;
	private RemoteResultHandler mResultHandler;
	
	private HashMap<Integer, AgentInfo> hashMap = new HashMap<Integer, AgentInfo>();
	private Context mContext;

	
	public AppRemoteAgent(Context context){
		this();
		mContext = context;
	}
	
	/**
	 * Leaves mContext null, so remoters that ask for a context receive null.
	 */
	public AppRemoteAgent(){}
	
	/**
	 * 
	 * 构造一个新Id，达到INT_MAX时返回0
	 * @return 新Id
	 */
	public int generateId(){
		// For example, the call that raises the counter to 2147483647 returns 0 instead.
		id++;
		int newId = id;
		if (newId == INT_MAX) {
			newId = 0;
		}
		return newId;
	}
	
	public void setResultHandler(RemoteResultHandler handler) {
		mResultHandler = handler;
	}
	
	public AppRemoteRequestListener<?> getAppRequestCallbacks(int id) {
		// The id must be registered; hashMap.get returns null for an unknown id, and reading its
		// field then throws.
		return hashMap.get(id).requestCallback;
	}
	
	public boolean requestRemoteAction(String params) {
		if (mResultHandler != null) {
			mResultHandler.handleAction(params);
		}
		return true;
	}
	
	/**
	 * 
	 * <br> 功能简述: 刷新一个请求回调的接口
	 * @param id	请求Id
	 * @param appRequestCallbacks	用于初始化远程请求的控制类
	 */
	public void refreshRequestListener(int id, AppRemoteRequestListener<RemoteRspInfo> appRequestCallbacks) {
		// Unknown ids are ignored; only the listener of an existing entry is replaced.
		AgentInfo agentInfo = hashMap.get(id);
		if (agentInfo != null) {
			agentInfo.requestCallback = appRequestCallbacks;
			
			hashMap.put(id, agentInfo);
		}
	}
	
	/**
	 * <br> 功能简述: 获取远程请求的初始数据
	 * @param appRequestCallbacks	用于初始化远程请求的控制类
	 * @param params	远程请求的控制参数
	 * @return	只在参数中定义selection的值，会返回相应的执行结果，否则返回NULL
	 */
	public String[] fetchInitialData(AppRemoteRequestListener<RemoteRspInfo> appRequestCallbacks, Object params, String[] selection)
	{ 
		String[] selectionArgs = null;
		if (params instanceof BingoItemInfo) {
			BingoItemInfo itemInfo = (BingoItemInfo) params;
			if (itemInfo.remoteUri != null) {
				String uri = itemInfo.remoteUri;
				try {
					Intent intent = Intent.parseUri(uri, 0);
					if (intent.getComponent() != null) {
						// One slot per selection key, so selection must be non-null here.
						selectionArgs = new String[selection.length];
						
						// Reuses the entry when the listener's id is already registered; otherwise
						// creates and stores a new remoter.
						int refId = initAgentInfo(null, null, appRequestCallbacks, intent, itemInfo);
						Log.i("AppRemoteAgent", "fetchInitialData-id: " + refId + ", map size: " + hashMap.size());
						IAppRemoter<RemoteReqInfo, RemoteRspInfo> remoter = hashMap.get(refId).appRemoter;
						Log.w("AppRemoteAgent", "fetchInitialData-appRemoter: " + remoter);
						boolean needCtx = remoter != null ? remoter.needContext() : false;
						if (needCtx) remoter.setContext(mContext);
						RemoteReqInfo reqInfo = buildReqInfo(itemInfo, null);
						reqInfo.id = refId;
						
						Object initData = remoter.getInitialData();
						// The entry created above stays in the map even when this returns null.
						if (initData == null || !(initData instanceof RemoteRspInfo)) {
							return null;
						}
					
						// Unrecognised keys repeat the previous value: selection {"title", "x"}
						// yields {title, title}, and an unrecognised first key yields an empty
						// string.
						String sValue = "";
						for(int nIdx = 0; nIdx < selection.length; ++nIdx)
						{
							if(selection[nIdx].equals(SELECTION_TITLE)) {
								sValue = ((RemoteRspInfo) initData).title;
							} else if (selection[nIdx].equals(SELECTION_PROGRESS)) {
								sValue = "" + ((RemoteRspInfo) initData).progress;
							} else if (selection[nIdx].equals(SELECTION_CONTENT)) {
								sValue = ((RemoteRspInfo) initData).content;
							}
			
							selectionArgs[nIdx] = sValue;
						}
						return selectionArgs;
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * <br> 功能简述: 请求远程数据
	 * @param appRequestCallbacks	用于初始化远程请求的控制类
	 * @param params	远程请求的控制参数
	 * @return	请求执行结果
	 */
	public boolean requestRemoteData(AppRemoteRequestListener<RemoteRspInfo> appRequestCallbacks, Object params)
	{ 
		// True once the URI parses, even when the intent has no component or the remoter fails to
		// load, since executeRequest catches those.
		boolean execResult = false;
		
		if (params instanceof BingoItemInfo) {
			BingoItemInfo itemInfo = (BingoItemInfo) params;
			if (itemInfo.remoteUri != null) {
				String uri = itemInfo.remoteUri;
				try {
					Intent intent = Intent.parseUri(uri, 0);
					executeRequest(appRequestCallbacks, intent, itemInfo);
					execResult = true;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		
		return execResult;
	}
	
	/**
	 * <br> 功能简述: 设置控制参数，是否接受UI未显示时的更新
	 * @param params	控制参数
	 * @param enable	是否接收
	 */
	public void enableUpdateRemoteData(Object params, boolean enable)
	{
		if (params instanceof BingoItemInfo) {
			BingoItemInfo itemInfo = (BingoItemInfo) params;
			if (itemInfo.remoteUri != null) {
				String uri = itemInfo.remoteUri;
				try {
					Intent intent = Intent.parseUri(uri, 0);
					if (intent.getComponent() != null) {
						IAppRemoter<RemoteReqInfo, RemoteRspInfo> appRemoter = null;
						for (AgentInfo agentInfo : hashMap.values()) {
							// Matches the item by identity, not equals; when several entries hold
							// the same item, the last one iterated wins.
							if (agentInfo.itemInfo == itemInfo) appRemoter = agentInfo.appRemoter;
						}
						
						if (appRemoter != null) appRemoter.enableRemoteUpdate(enable);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private int initAgentInfo(AgentInfo agentInfo, IAppRemoter<RemoteReqInfo, RemoteRspInfo> appRemoter,
			AppRemoteRequestListener<RemoteRspInfo> appRequestCallbacks, Intent intent, BingoItemInfo itemInfo) 
					throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// The listener's request id decides whether an existing entry is reused; a newly generated
		// id is written back to the listener so later calls find the same entry.
		int id = appRequestCallbacks.getRequestId();
		Log.i("AppRemoteAgent", "initAgentInfo-id: " + id);
		if (!hashMap.containsKey(id)) {
			if (id == 0 || id == -1) {// 如果请求Id为0或-1，表示未设置，所以需要自己生成
			  id = generateId();
			  			  
				appRequestCallbacks.setRequestId(id);
			}

			agentInfo = new AgentInfo();
			agentInfo.id = id;
			agentInfo.itemInfo = itemInfo;
			if(appRequestCallbacks != null)	agentInfo.requestCallback = appRequestCallbacks;
			
			// Loads the component class by name and creates it with its no-argument constructor.
			Class<?> framework = Class.forName(intent.getComponent().getClassName());
			appRemoter = (IAppRemoter<RemoteReqInfo, RemoteRspInfo>) framework.newInstance();
			agentInfo.appRemoter = appRemoter;
			
			hashMap.put(id, agentInfo);
		} else {
			// The agentInfo and appRemoter parameters are local, so this lookup does not reach the
			// caller, which reads the entry again by the returned id.
			agentInfo = hashMap.get(id);
			appRemoter = agentInfo.appRemoter;
		}
		
		return id;
	}
	
	private void executeRequest(AppRemoteRequestListener<RemoteRspInfo> appRequestCallbacks, Intent intent, BingoItemInfo itemInfo) {
		IAppRemoter<RemoteReqInfo, RemoteRspInfo> appRemoter = null;
		try {
			if (intent.getComponent() != null) {
				int id = initAgentInfo(null, appRemoter, appRequestCallbacks, intent, itemInfo);
				AgentInfo agentInfo = hashMap.get(id);
				appRemoter = agentInfo.appRemoter;
				
				boolean needCtx = appRemoter != null ? appRemoter.needContext() : false;
				if (needCtx) appRemoter.setContext(mContext);
				
				// The remoter names which item fields it needs, and buildReqInfo fills only those.
				String[] reqParams = appRemoter.getRequiredParams();
				RemoteReqInfo reqInfo = buildReqInfo(itemInfo, reqParams);
				reqInfo.id = id;
				
				System.out.println("--agentInfo--executed-------" + agentInfo.executed);
				
				// Acts as a toggle: onBegin sets executed, and onEnd, onPause and onException
				// clear it. A request while the action runs stops it; any other request starts it.
				if (agentInfo.executed) {
					appRemoter.stopAction(reqInfo);
				} else {
				    appRemoter.setRemoteCallbacks(this);
				    appRemoter.startAction(reqInfo);
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the names url, path, silentInstall and packageName to item fields, the last only when
	 * the item has a component, and ignores other names. With no names, the request has neither
	 * title nor info.
	 */
	private RemoteReqInfo buildReqInfo(BingoItemInfo itemInfo, String[] reqParams) {
		RemoteReqInfo reqInfo = new RemoteReqInfo();
		if (reqParams == null || reqParams.length == 0) {
			return reqInfo;
		}
		
		HashMap<String, String> paraMap = new HashMap<String, String>();
		for (String param : reqParams) {
			if (param.equals("url")) {
				paraMap.put("url", itemInfo.downloadUrl);
			} else if (param.equals("path")) {
				paraMap.put("path", itemInfo.defaultPath);
			} else if (param.equals("silentInstall")) {
				paraMap.put("silentInstall", "" + itemInfo.silentInstalled);
			} else if (param.equals("packageName")) {
				if (itemInfo.component != null) paraMap.put("packageName", itemInfo.component.getPackageName());
			}
		}
		
		reqInfo.title = itemInfo.title.toString();
		// Cast through the raw HashMap type because a HashMap<String, String> cannot be cast
		// directly to HashMap<String, Object>.
		reqInfo.info = (HashMap<String, Object>)((HashMap)paraMap);
		return reqInfo;
	}
	
	@Override
	public void onBegin(RemoteRspInfo result, int state) {
		// The result id must match an agent id for the event to reach a listener; unknown ids are
		// ignored.
		int id = result.id;
		AgentInfo agentInfo = hashMap.get(id);
		if (agentInfo != null) {
			agentInfo.executed = true;
			agentInfo.requestCallback.onStart(result, state);
			
			if (mResultHandler != null) mResultHandler.onStatusChanged(agentInfo.itemInfo, STATUS_START);
		}
	}

	@Override
	public void onUpdate(RemoteRspInfo result) {
		int id = result.id;
		AgentInfo agentInfo = hashMap.get(id);
		if (agentInfo != null) {
			agentInfo.requestCallback.onUpdate(result);
		}
	}

	@Override
	public void onEnd(RemoteRspInfo result) {
		int id = result.id;
		AgentInfo agentInfo = hashMap.get(id);
		if (agentInfo != null) {
			agentInfo.requestCallback.onEnd(result);
			agentInfo.executed = false;
			
			if (mResultHandler != null) {
				// The final result is read from the remoter after the listener's onEnd has run.
				mResultHandler.handleResult(agentInfo.itemInfo, agentInfo.appRemoter.getResultData(), true);
				mResultHandler.onStatusChanged(agentInfo.itemInfo, STATUS_FINISH);
			}
		}
		
		// Removed even when no entry matched, so a later request for this listener's id builds a
		// new remoter instance.
		hashMap.remove(result.id);
	}

	@Override
	public void onException(RemoteRspInfo result) {
		int id = result.id;
		AgentInfo agentInfo = hashMap.get(id);
		if (agentInfo != null) {
			// Pause and exception keep the entry, so the next request restarts the same remoter.
			agentInfo.executed = false;
			agentInfo.requestCallback.onException(result);
		
			if (mResultHandler != null) {
				mResultHandler.onStatusChanged(agentInfo.itemInfo, STATUS_ERR);
				mResultHandler.handleResult(agentInfo.itemInfo, result.content, false);
			}
		}
	}

	@Override
	public void onPause(RemoteRspInfo result) {
		int id = result.id;
		AgentInfo agentInfo = hashMap.get(id);
		if (agentInfo != null) {
			agentInfo.executed = false;
			agentInfo.requestCallback.onPause(result);
			
			if (mResultHandler != null) mResultHandler.onStatusChanged(agentInfo.itemInfo, STATUS_PAUSE);
		}
	}
	
	// 远程代理信息
	private class AgentInfo {
		public int id;//远程代理类Id
		IAppRemoter<RemoteReqInfo, RemoteRspInfo> appRemoter;
		AppRemoteRequestListener<RemoteRspInfo> requestCallback;
        /**
         * True from onBegin until onEnd, onPause or onException.
         */
        boolean executed;
        BingoItemInfo itemInfo;
	}
	
	// 远程结果处理器
	public interface RemoteResultHandler {
		/**
		 * isCompleted is true with the remoter's result data from onEnd, and false with the
		 * response content from onException.
		 */
		public void handleResult(Object params, Object result, boolean isCompleted);
		public void onStatusChanged(Object info, int status);
		/**
		 * Receives the raw string given to requestRemoteAction.
		 */
		public void handleAction(String params);
	}
}
