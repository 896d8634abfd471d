/*
 * Builds request packages through EncodingDecodingHelper, wraps them in HttpTask objects tagged
 * with a command value, queues them on HttpThreadPoolController, then acts as the tasks' listener,
 * splitting responses into length-prefixed packages for decoding. Server choice is a static state
 * machine. START builds a candidate list from SharedPreferences and the built-in list, SEARCH
 * steps to the next candidate on each send or HTTP error, and NORMAL keeps and saves the address
 * reported by onRemoteServerConnected. FAILED restarts the search on the next send. Test mode
 * bypasses all of this with a fixed address.
 */
package com.valnerel.support.dps.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Patterns;

import cn.net.valnerel.push.protocal.AppsMoBody;
import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.HeaderMoBody;
import cn.net.valnerel.push.protocal.HitsMoBody;

import com.valnerel.module.taf.jce.JceStruct;
import com.valnerel.support.dps.util.DpsTestMode;
import com.valnerel.support.dps.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class NetworkingHelper implements HttpTaskListener {
    private static final String TAG = "NetworkingHelper";

    /**
     * Preferences layout: address holds the last connected URL, count the number of saved entries,
     * and address_0, address_1 and so on hold each saved URL in order.
     */
    private static final String SPNAME = "dps_server_adds_list";
    private static final String SPKEY_COUNT = "count";
    private static final String SPKEY_READY = "address";
    private static final String SPKEY_APPEND = "_";

    /**
     * Search states; onDealHttpError compares against the literal values 1 and -1 rather than
     * these names.
     */
    private static final int MODE_START = 0;
    private static final int MODE_SEARCH = 1;
    private static final int MODE_NORMAL = 2;
    private static final int MODE_FAILED = -1;

	public static final byte PROTOCOL_12 = 1; // Protocol V1.2
	public static final byte PROTOCOL_13 = 2; // Protocol V1.3
	public static final byte PROTOCOL_14 = 3; // Protocol V1.4

	private static NetworkingHelper instance = null;
	public static String serverAddress = "http://primary.example:58080/push0";
    /**
     * Mode, chosen address and saved count are static, so they outlive destory and a new instance
     * resumes in the same state.
     */
    private static int currentMode = MODE_START;
    private static String[] addressList = {"http://backup.example/wdDPS"};
    private static String finalAddress = "";
    private static int savedCount = 0;
	private EncodingDecodingHelper encodingHelper = null;
	private HttpThreadPoolController threadPool = null;
    private SharedPreferences addPreferences;
    private List<String> savedAddressList = new ArrayList<String>();
    /**
     * Ordered candidates with no duplicates and only valid URLs: the last connected address, then
     * the saved ones, then the built-in main.do addresses.
     */
    private List<String> allAddressList = new ArrayList<String>();

	public static NetworkingHelper getInstance(IOnReceiveListener listener) {
		if (instance == null) {
			instance = new NetworkingHelper(listener);
		}
		return instance;
	}

	public void setICommonCallBackListener(IOnReceiveListener listener) {
		encodingHelper.setICommonCallBackListener(listener);
	}

    private SharedPreferences getAddressSharedPreferences(Context context) {
        if (addPreferences != null) {
            return addPreferences;
        }
        addPreferences = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        return addPreferences;
    }

    private String getMainServerAdd(int mAddressIndex) {
        return addressList[mAddressIndex] + "/main.do";
    }

    /**
     * Outside test mode the upload URL is the chosen main URL with every main.do replaced by
     * upload.do, e.g. .../wdDPS/main.do becomes .../wdDPS/upload.do; before any address is chosen
     * finalAddress is empty, and so is the result.
     */
    public static String getUploadServerAdd() {
        String finalUploadAdd;
        if (DpsTestMode.isTestModeOn()) {
            return DpsTestMode.getTestModeServerAdd() + "/upload.do";
        } else {
            Logger.logE("getUploadServerAdd() Url : " + finalAddress);
            finalUploadAdd = finalAddress.replace("main.do", "upload.do");
        }
        return finalUploadAdd;
    }

    /**
     * Rebuilds both lists from scratch. When nothing was saved, finalAddress defaults to the first
     * built-in main URL. savedCount ends as the number of distinct valid saved entries, which can
     * be lower than the stored count.
     */
    private void initAddressList(Context context) {
        allAddressList.clear();
        savedAddressList.clear();
        addPreferences = getAddressSharedPreferences(context);
        if (addPreferences != null) {
            finalAddress = addPreferences.getString(SPKEY_READY, getMainServerAdd(0));
            if (bValidAddress(finalAddress)) allAddressList.add(finalAddress);
            savedCount = addPreferences.getInt(SPKEY_COUNT, 0);
            for (int i = 0; i < savedCount; i++) {
                String address = addPreferences.getString(SPKEY_READY + SPKEY_APPEND + i, "");
                if (!savedAddressList.contains(address) && bValidAddress(address)) savedAddressList.add(address);
                if (!allAddressList.contains(address) && bValidAddress(address)) allAddressList.add(address);
            }
            savedCount = savedAddressList.size();
        }
        for (int i = 0; i < addressList.length; i++) {
            if (!allAddressList.contains(getMainServerAdd(i)) && bValidAddress(getMainServerAdd(i))) allAddressList.add(getMainServerAdd(i));
        }
    }

    /**
     * Rewrites the whole preferences file: it clears it, stores finalAddress as the ready address,
     * puts it at the front of the saved list if new, then writes the count and each entry.
     * Example: saved [A, B] and a connection to C leave count 3, with address_0 C, address_1 A and
     * address_2 B.
     */
    private void saveAddressList(Context context) {
        addPreferences = getAddressSharedPreferences(context);
        if (addPreferences != null) {
            addPreferences.edit().clear().commit();
            addPreferences.edit().putString(SPKEY_READY, finalAddress).commit();
            if (!savedAddressList.contains(finalAddress)) savedAddressList.add(0, finalAddress);
            addPreferences.edit().putInt(SPKEY_COUNT, savedAddressList.size()).commit();
            for (int i = 0; i < savedAddressList.size(); i++) {
                addPreferences.edit().putString(SPKEY_READY + SPKEY_APPEND + i, savedAddressList.get(i)).commit();
            }
        }
    }

    /**
     * Moves finalAddress to the entry after its match. The loop stops one short of the end, so
     * when finalAddress is the last candidate or is not in the list, the mode becomes FAILED and
     * false is returned. Example: with [A, B, C], B moves to C and C fails.
     */
    private boolean getNextServerAddress() {
        for (int i = 0; i < allAddressList.size() - 1; i++) {
            String addString = allAddressList.get(i);
            if (addString.equals(finalAddress)) {
                 finalAddress = allAddressList.get(i+1);
                 return true;
            }
        }
        currentMode = MODE_FAILED;
        return false;
    }

    /**
     * Every send calls this, so in SEARCH each new request, not just a retry, advances one
     * candidate.
     */
    private String getServerAddress() {
        if (DpsTestMode.isTestModeOn()) {
            return DpsTestMode.getTestModeServerAdd() + "/main.do";
        } else {
            // A FAILED state restarts the search here, so null comes back only when this very call
            // runs past the last candidate.
            if (currentMode == MODE_FAILED) currentMode = MODE_START;
            if (currentMode == MODE_START) {
                Context context = NetworkOperator.getAppContext();
                initAddressList(context);
                finalAddress = allAddressList.get(0);
                currentMode = MODE_SEARCH;
            } else if (currentMode == MODE_SEARCH) {
                getNextServerAddress();
            } else if (currentMode == MODE_NORMAL) {
                // do nothing
            }
            Logger.logE("getServerAddress() Mode : " + currentMode);
            Logger.logE("getServerAddress() Url : " + finalAddress);
            if (currentMode == MODE_FAILED) return null;
            return finalAddress;
        }
    }

    private boolean bValidAddress(String addrString) {
        if (addrString != null && Patterns.WEB_URL.matcher(addrString).matches())
            return true;
        else
            return false;
    }

    /**
     * Locks onto the reported address so later sends use it without searching, and persists it as
     * the first saved entry.
     */
    @Override
    public void onRemoteServerConnected(String newAddress) {
        currentMode = MODE_NORMAL;
        finalAddress = newAddress;
        Context context = NetworkOperator.getAppContext();
        saveAddressList(context);
    }

	private NetworkingHelper(IOnReceiveListener listener) {
		encodingHelper = EncodingDecodingHelper.getInstance(listener);
		threadPool = HttpThreadPoolController.getInstance();
	}

	public static String getServAddr(int protocolType) {
        if (DpsTestMode.isTestModeOn()) {
            return DpsTestMode.getTestModeServerAdd() + "/main.do";
        } else {
            return serverAddress + "/main.do"; //using http protocol by default.
        }
	}

	/**
	 * Reads four bytes big-endian starting at index; e.g. 00 00 01 02 gives 258. index+3 must lie
	 * inside the array.
	 */
	private static int byte2Int(byte[] res, int index) {
		int targets = (res[index] & 0xff) << 24
				| (res[index + 1] & 0xff) << 16
				| (res[index + 2] & 0xff) << 8 | (res[index + 3] & 0xff);
		return targets;
	}

	/**
	 * The body is a run of packages, each starting with a 4-byte big-endian length that counts
	 * those 4 bytes too. Header bytes are collected one at a time, and the byte read after the
	 * fourth triggers reading the rest of that package. A body of exactly two bytes reading ok,
	 * case ignored, goes to onDecodeOkData instead.
	 */
	@Override
	public void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask mHttpTask) throws Exception {
		InputStream is = null;
		HttpEntity entity = response.getEntity();
		long entityLength = entity.getContentLength();
		int contentLength = (int) entityLength;
		byte[] byteOk = new byte[2];
		byte[] byteWupHeader = new byte[4];
		int index = 0;
		int value = 0;
		boolean bFirstRead = true;
		try {
			is = entity.getContent();
			// With no encoder, as after destory, the stream is closed and no callback is made.
			if (encodingHelper == null) {
				return;
			}
			while ((value = is.read()) != -1) {
				bFirstRead = false;
				if (index >= 4) {
					// the first 4 bytes hold the package length; read the rest of the package.
					index = 0;
					int nWupContentLength = byte2Int(byteWupHeader, 0);
					// The minimum is 5 because the header and the byte just read are already part
					// of the package. A known entity length caps it, while an unknown length of -1
					// skips the cap. Example: length 10 means 4 header bytes, 1 byte already read
					// and 5 more to read.
					if (nWupContentLength < 5 || (entityLength >= 0 && nWupContentLength > entityLength)) {
						throw new IOException("Invalid package length: " + nWupContentLength);
					}
					ByteArrayOutputStream wupOut = new ByteArrayOutputStream();
					wupOut.write(byteWupHeader, 0, 4);
					wupOut.write(value);
					byte[] readBuf = new byte[4096];
					int remaining = nWupContentLength - 5;
					while (remaining > 0) {
						int size = is.read(readBuf, 0, Math.min(readBuf.length, remaining));
						if (size == -1) {
							throw new EOFException("Unexpected end of package");
						}
						wupOut.write(readBuf, 0, size);
						remaining -= size;
					}
					byte[] byteWupAll = wupOut.toByteArray();
					// A decode failure reports an error for this package, but the loop goes on to
					// the next one.
					try {
						encodingHelper.onDecodePackage(mHttpTask.url, byteWupAll, mHttpTask.getmSerialId(), cmdType,
								mHttpTask.handler);
					} catch (Exception e) {
						e.printStackTrace();
						handleException(cmdType, mHttpTask);
					}
					continue;
				}
				byteWupHeader[index] = (byte) value;
				if (index < byteOk.length) {
					byteOk[index] = (byte) value;
				}
				index++;
				// a response consisting only of "ok" is handled separately.
				if (contentLength == "ok".length()) {
					if ("ok".equalsIgnoreCase(new String(byteOk))) {
						try {
							encodingHelper.onDecodeOkData(mHttpTask.url, cmdType, mHttpTask.handler);
							index = 0;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							handleException(cmdType, mHttpTask);
						}
					}
				}
			}

			// An empty body, or leftover bytes at the end (1 to 4 header bytes, or a 2-byte body
			// other than ok), is reported as an error.
			if (bFirstRead || index > 0) {
				handleException(cmdType, mHttpTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleException(cmdType, mHttpTask);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports status 0 and an empty message, tagged with the task's serial id.
	 */
	private void handleException(int cmdType, HttpTask mHttpTask) {
		encodingHelper.onDealHttpException(mHttpTask.handler, cmdType, 0,
				"", mHttpTask.getmSerialId());
	}

	@Override
	public void onDealHttpError(int cmdType, int httpStatusCode, String httpStatusMsg, HttpTask mHttpTask) {
		// In SEARCH mode an HTTP error points the same task at the next candidate and resets its
		// single-try count instead of notifying. Once the candidates run out, or in any other
		// mode, the mode becomes FAILED and the error goes to the listener, so the next send
		// starts a fresh search.
		if (currentMode == 1) {
            String newAddress = getServerAddress();
            if (newAddress != null) {
                mHttpTask.setUrl(newAddress);
                mHttpTask.setSingleTry(0);
                return;
            }
        }
        currentMode = -1;
		if (encodingHelper != null) {
			encodingHelper.onDealHttpException(mHttpTask.handler, cmdType,
					httpStatusCode, httpStatusMsg, mHttpTask.getmSerialId());
		}
	}

	/**
	 * Stops the pool and the encoder and clears the singleton, but the static address state is
	 * kept.
	 */
	public void destory() {
		if (threadPool != null) {
			threadPool.destory();
		}
		instance = null;
		if (encodingHelper != null) {
			encodingHelper.destroy();
		}
		encodingHelper = null;
	}

	/**
	 * 设置DPS header请求的内容.
	 */
	public void setGetDpsHeader(JceStruct stGetDpsHeaderReq) {
		encodingHelper.setGetDpsHeader(stGetDpsHeaderReq);
	}

	public int sendGetDpsHeader(Handler handler, HeaderMoBody reqObj) {
		byte[] byData = encodingHelper.makePkgGetDpsHeader(reqObj);
		// getServerAddress runs before the mode check, so a first call made in START has already
		// moved to SEARCH here.
		HttpTask mHttpTask = new HttpTask(getServerAddress(),
											true, 
											10000,
											byData, 
											this);
		if (currentMode != MODE_NORMAL) {
			int totalSingleTry;
            int totalMaxTry;
            if (DpsTestMode.isTestModeOn()) {
                totalMaxTry = 1;
            } else {
                totalMaxTry = allAddressList.size();
            }
            totalSingleTry = 1;
            // While searching, each candidate gets 2 tries: e.g. 3 candidates give 6 total tries
            // and test mode gives 2. Once connected there is a single try.
            totalMaxTry = totalSingleTry * totalMaxTry * 2;
            mHttpTask.setMaxTryCounts(totalMaxTry);
            mHttpTask.setMaxSingleTry(2);
		} else {
            mHttpTask.setMaxTryCounts(1);
            mHttpTask.setMaxSingleTry(1);
        }

		mHttpTask.setHandler(handler);
		threadPool.addHttpTask(mHttpTask);
		return mHttpTask.getmSerialId();
	}

	public int sendGetDpsContent(Handler handler, ContentMoBody requestContentTaskBody) {
		byte[] byData = encodingHelper.makePkgGetDpsContent(requestContentTaskBody);
		// The content, app info, click info and upload tasks keep HttpTask's default try limits;
		// app info and click info share command 10000 with the header request.
		HttpTask mHttpTask = new HttpTask(getServerAddress(),
											true, 
											10001,
											byData, this);
		mHttpTask.setHandler(handler);
		threadPool.addHttpTask(mHttpTask);
		return mHttpTask.getmSerialId();
	}

	public int sendGetDpsAppinfo(Handler handler, AppsMoBody appInfoPkg) {
		byte[] byData = encodingHelper.makePkgSendDpsAppinfo(appInfoPkg);
		HttpTask mHttpTask = new HttpTask(getServerAddress(),
											true, 
											10000,
											byData, this);
		mHttpTask.setHandler(handler);
		threadPool.addHttpTask(mHttpTask);
		return mHttpTask.getmSerialId();
	}

	public int sendGetDpsClickInfo(Handler handler, HitsMoBody clickInfo) {
		byte[] byData = encodingHelper.makePkgSendDpsClickinfo(clickInfo);
		HttpTask mHttpTask = new HttpTask(getServerAddress(),
											true, 
											10000,
											byData, this);
		mHttpTask.setHandler(handler);
		threadPool.addHttpTask(mHttpTask);
		return mHttpTask.getmSerialId();
	}

	public int sendUploadJceStruct(Handler handler, String funcname, JceStruct reqHeader,
            JceStruct reqBody) {
		byte[] byData = encodingHelper.makePkgSendDpsJceStruct(funcname, reqHeader, reqBody);
		HttpTask mHttpTask = new HttpTask(getServerAddress(),
				true, 10003, byData, this);
		mHttpTask.setHandler(handler);
		threadPool.addHttpTask(mHttpTask);
		return mHttpTask.getmSerialId();
	}
	
	/**
	 * Shuffle requests skip address selection and encoding: they use the caller's URL and
	 * listener, with no body and no handler.
	 */
	public int sendGetDpsShuffle(HttpTaskListener runnable, String url) {
		HttpTask mHttpTask = new HttpTask(url,
											false, 
											10004,
											null, runnable);
		threadPool.addHttpTask(mHttpTask);
		return mHttpTask.getmSerialId();
	}
}
