package com.valnerel.support.dps.network;

import android.os.Handler;

import cn.net.valnerel.push.protocal.AppsMoBody;
import cn.net.valnerel.push.protocal.ContentMoBody;
import cn.net.valnerel.push.protocal.ContentMtBody;
import cn.net.valnerel.push.protocal.HeaderMoBody;
import cn.net.valnerel.push.protocal.HeaderMtBody;
import cn.net.valnerel.push.protocal.HitsMoBody;

import com.valnerel.module.taf.jce.JceInputStream;
import com.valnerel.module.taf.jce.JceOutputStream;
import com.valnerel.module.taf.jce.JceStruct;

import java.util.Arrays;

/**
 * Packs the push client's requests and unpacks the server's answers. A packet is a 4-byte big-endian length
 * (the 4 bytes included) and a JCE payload: a request holds the function name (tag 0), the head (1) and the
 * body (2); an answer holds the function name (0), a result code, 0 when good (1), and the body (2).
 */
public class EncodingDecodingHelper {
	public static final String FUNC_GET_HEADER = "getDpsHeader";
	public static final String FUNC_GET_CONTENT = "getDpsContent";
	public static final String FUNC_SEND_APPINFO = "sendDpsAppinfo";
	public static final String FUNC_SEND_CLICKINFO = "sendDpsClickinfo";

	private static EncodingDecodingHelper instance = null;
	private IOnReceiveListener mListener;
	private JceStruct mHead;

	private EncodingDecodingHelper(IOnReceiveListener listener) {
		mListener = listener;
	}

	public static synchronized EncodingDecodingHelper getInstance(IOnReceiveListener listener) {
		if (instance == null) {
			instance = new EncodingDecodingHelper(listener);
		}
		return instance;
	}

	public void setICommonCallBackListener(IOnReceiveListener listener) {
		mListener = listener;
	}

	/** The head sent with the next requests. */
	public void setGetDpsHeader(JceStruct head) {
		mHead = head;
	}

	public byte[] makePkgGetDpsHeader(HeaderMoBody body) {
		return makePkgSendDpsJceStruct(FUNC_GET_HEADER, mHead, body);
	}

	public byte[] makePkgGetDpsContent(ContentMoBody body) {
		return makePkgSendDpsJceStruct(FUNC_GET_CONTENT, mHead, body);
	}

	public byte[] makePkgSendDpsAppinfo(AppsMoBody body) {
		return makePkgSendDpsJceStruct(FUNC_SEND_APPINFO, mHead, body);
	}

	public byte[] makePkgSendDpsClickinfo(HitsMoBody body) {
		return makePkgSendDpsJceStruct(FUNC_SEND_CLICKINFO, mHead, body);
	}

	public byte[] makePkgSendDpsJceStruct(String funcname, JceStruct head, JceStruct body) {
		JceOutputStream out = new JceOutputStream();
		out.write(funcname, 0);
		out.write(head, 1);
		out.write(body, 2);
		return frame(out.toByteArray());
	}

	/** The payload behind its 4-byte big-endian length, which counts itself. */
	public static byte[] frame(byte[] payload) {
		int length = payload.length + 4;
		byte[] packet = new byte[length];
		packet[0] = (byte) (length >> 24);
		packet[1] = (byte) (length >> 16);
		packet[2] = (byte) (length >> 8);
		packet[3] = (byte) length;
		System.arraycopy(payload, 0, packet, 4, payload.length);
		return packet;
	}

	/** Decodes one answer packet (length included) of the command and hands it to the listener. */
	public void onDecodePackage(String url, byte[] pkg, int serial, int cmd, Handler handler) throws Exception {
		JceInputStream in = new JceInputStream(Arrays.copyOfRange(pkg, 4, pkg.length));
		in.readString(0, true);
		int result = in.read(0, 1, true);
		if (cmd == 10000) {
			if (result != 0) {
				mListener.onReceiveDpsHeaderError(handler, result, url, serial);
			} else {
				mListener.onReceiveDpsHeader(handler, (HeaderMtBody) in.read(new HeaderMtBody(), 2, true));
			}
		} else if (cmd == 10001) {
			if (result != 0) {
				mListener.onReceiveDpsContentError(handler, result, url, serial);
			} else {
				mListener.onReceiveDpsContent(handler, (ContentMtBody) in.read(new ContentMtBody(), 2, true));
			}
		}
	}

	/** The server answered "ok". */
	public void onDecodeOkData(String url, int cmd, Handler handler) {
		mListener.onReceiveDpsHeader(handler, null);
	}

	public void onDealHttpException(Handler handler, int cmd, int status, String msg, int serial) {
		mListener.onDealHttpException(handler, cmd, status, msg, serial);
	}

	public void destroy() {
		instance = null;
	}
}
