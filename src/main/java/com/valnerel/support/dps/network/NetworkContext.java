package com.valnerel.support.dps.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.valnerel.support.dps.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.UUID;

/**
 * Static device and storage helpers. Most values are fetched lazily and cached in static fields
 * for the life of the process.
 */
public class NetworkContext {
	private final static String TAG = "NetworkContext";
	private final static String CERT_PATH = "/Valnerel/BGDownload/Cert/";
	private static Context mcontext = null;
	private static String AppName = null;
	private static final String CID = "4444";
	private static final String DriveName = Build.MODEL;
	private static final String SDKVersion = Build.VERSION.SDK;
	private static String BandVersion = "";
	private static final String AndroidVersion = Build.VERSION.RELEASE;
	private static final String HARDWARE_STRING = Build.HARDWARE;
	private static int SoftVersion = 10001;
	private static String phonenumber = "";
	private static String imei = "";
	private static int simstate = -1;
	private static String imsi = "";
	private static String smsc = "";
	private static String default_smsc = "11111111111";
	private static String imac = "";
	private static String iuid = "";
	private static int UIDSTRING_LENGTH = 32;

	public final static int INTENT_REQUEST_CODE=10086;

	/**
	 * Resolved once from NetworkOperator and cached while non-null.
	 */
	public static Context getAppContext() {
		if (mcontext == null) {
			mcontext = NetworkOperator.getAppContext();
		}
		return mcontext;
	}

	public static String getResolution() {
		WindowManager windowManager = (WindowManager) getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		return String.valueOf(screenWidth) + "x" + String.valueOf(screenHeight);
	}

	public static String getAppname() {
		if (AppName == null) {
			AppName = getAppContext().getPackageName();
		}
		return AppName;
	}

	public static String getCID() {
		return CID;
	}

	/**
	 * On lookup failure, the last known value is returned, or the initial 10001.
	 */
	public static int getSoftversion() {
		PackageManager manager = getAppContext().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getAppname(), 0);
			SoftVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return SoftVersion;
	}

	public static String getModel() {
		return DriveName;
	}

	public static String getSDKVersion() {
		return SDKVersion;
	}

	public static String getBuildversion() {
		return HARDWARE_STRING;
	}

	/**
	 * Calls the hidden SystemProperties.get(key, default) through reflection. "no message" comes
	 * back when the property is unset. A failure leaves the value empty, so the lookup is retried
	 * on the next call.
	 */
	public static String getBaseBand() {
		if (BandVersion == null || BandVersion.length() == 0) {
			try {
				Class<?> cl = Class.forName("android.os.SystemProperties");
				Object invoker = cl.newInstance();
				Method m = cl.getMethod("get", new Class[] { String.class,
						String.class });
				Object result = m.invoke(invoker, new Object[] {
						"gsm.version.baseband", "no message" });
				BandVersion = (String) result;
			} catch (Exception e) {
				// it doesn't matter!
			}
		}
		return (BandVersion != null) ? BandVersion : "baseband";
	}

	public static String getAndroidversion() {
		return AndroidVersion;
	}

	/***
	 * Returns the storage directory (ending in "/") for the given sub path.
	 */
	public static String getStorePath(Context context,String _path) {
		String state = Environment.getExternalStorageState();
		String file = "";
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& Environment.getExternalStorageDirectory().canWrite()) { // 优先保存在SD卡中
			File file_download = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ _path);
			if (!file_download.exists()) {
				file_download.mkdirs();
			}
			file = file_download.getAbsolutePath();
			if (!file.endsWith("/")) {
				file = file + "/";
			}
		} else if (context == null) {
			file = "";
		} else {
			file = context.getFilesDir().getAbsolutePath(); // 没有SD卡的话就保存在手机内部
			if (!file.endsWith("/")) {
				file = file + "/";
			}
		}
		return file;
	}

	/*** 删除已下载文件 */
	public static boolean deleteFile(String _path) {
		File f = new File(_path);
		if (f.exists()) {
			String[] cmd = {"chmod", "644", f.getAbsolutePath()};
			try {
				java.lang.Runtime.getRuntime().exec(cmd);
				cmd = new String[] {"chmod", "755", f.getParent()};
				java.lang.Runtime.getRuntime().exec(cmd);
				f.delete();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean openFile(String _filePath,Activity act) {
		boolean openResult=true;
		File f = new File(_filePath);
		if (!f.exists()) {
			openResult=false;
			Toast.makeText(NetworkContext.getAppContext(), "安装包不存在", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Makes the package world-readable and its directory searchable, so the installer,
				// running as another app, can open it.
				String[] cmd = {"chmod", "644", f.getAbsolutePath()};
				java.lang.Runtime.getRuntime().exec(cmd);
				cmd = new String[] {"chmod", "755", f.getParent()};
				java.lang.Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			/* 调用getMIMEType()来取得MimeType */
			intent.setAction(Intent.ACTION_VIEW);
			String type = NetworkContext.getMIMEType(f);
			/* 设置intent的file与MimeType */
			intent.setDataAndType(Uri.fromFile(f), type);
			try {
				// The result reaches act's onActivityResult with INTENT_REQUEST_CODE.
				act.startActivityForResult(intent,INTENT_REQUEST_CODE);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return openResult;

	}

	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk") || end.equals("blw") || end.equals("bwg")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk") || end.equals("blw") || end.equals("bwg")) {
		} else {
			type += "/*";
		}
		return type;
	}

	/**
	 * Cached once non-empty; a null or empty answer is queried again next time.
	 */
	public static String getImei() {
		if (imei == null || imei.length() == 0) {
			TelephonyManager tm = (TelephonyManager) getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		return imei;
	}

	public static String getImsi() {
		if (imsi == null || imsi.length() == 0) {
			TelephonyManager tm = (TelephonyManager) getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		}
		return imsi;
	}

	public static String getPhoneNumber() {
		if (phonenumber == null || phonenumber.length() == 0) {
			TelephonyManager tm = (TelephonyManager) getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			phonenumber = tm.getLine1Number();
		}

		// Fallback used when the SIM reports no line number.
		return (phonenumber != null) ? phonenumber : "12345678900";
	}

	public static int getSimCardState() {
		// -1 marks "not yet read". The first state read is kept and never refreshed.
		if (simstate == -1) {
			TelephonyManager tm = (TelephonyManager) getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			simstate = tm.getSimState();
		}
		return simstate;
	}

	/**
	 * Takes _length characters from the 32 hex digits of a random UUID. The seeded Random only
	 * picks the start offset, which lies in 0..(31 - _length). With _length 32 the whole string is
	 * returned.
	 */
	public static String genRandom(int _length) {
		UUID uuid = java.util.UUID.randomUUID();
		String result = uuid.toString();
		result = result.replace("-", "");
		Random random = new Random(System.currentTimeMillis());
		int k = random.nextInt();
		int start = 0;
		if (32 != _length) {
			start = Math.abs(k % (32 - _length));
		}
		return result.substring(start, start + _length);
	}


	/**
	 * Returns null when the directory or file is missing or the read fails. Bytes are decoded with
	 * the default charset.
	 */
	public static String readUIDFile(){
		String file=Environment.getExternalStorageDirectory().getPath()+"/Valnerel/BGDownload/Cert/";
		String result=null;
		File filepath = new File(file);
		if (!filepath.exists()) {
			return result;
		}else{
			String newfile = file+"2710.cert";
			try { 
				File readFile= new File(newfile);
				if(readFile.exists()){
					FileInputStream inStream = new FileInputStream(readFile); 
					ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
					byte[] buffer = new byte[1024]; 
					int length = -1; 
					while((length = inStream.read(buffer)) != -1){ 
						stream.write(buffer, 0, length); 
					} 
					final String text = stream.toString();
					result=text;
					stream.close(); 
					inStream.close(); 
				}else{
					return result;
				}
			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			}
			return result;
		}
	}
	
	
	public static String readBakUIDFile(){
		String file="/data/data/"+getAppname()+"/files/";
		String result=null;
		File filepath = new File(file);
		if (!filepath.exists()) {
			return result;
		}else{
			String newfile = file+"store.cert";
			try { 
				File readFile= new File(newfile);
				if(readFile.exists()){
					FileInputStream inStream = new FileInputStream(readFile); 
					ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
					byte[] buffer = new byte[1024]; 
					int length = -1; 
					while((length = inStream.read(buffer)) != -1){ 
						stream.write(buffer, 0, length); 
					} 
					final String text = stream.toString();
					result=text;
					stream.close(); 
					inStream.close(); 
				}else{
					return result;
				}
			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			}
			return result;
		}
	}
	
	
	/**
	 * Null or empty input is not written; otherwise the file is overwritten.
	 */
	public static void writeUIDFile(String result){
		String file=Environment.getExternalStorageDirectory().getPath()+"/Valnerel/BGDownload/Cert/";
		File filepath = new File(file);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}		
		String newfile = file+"2710.cert";
		if(result!=null&&result.length()>0){
			FileOutputStream fos = null;
			try {
			    File certFile = new File(newfile);
				fos = new FileOutputStream(certFile);
				fos.write(result.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void writeBakUIDFile(String result){
		String file="/data/data/"+getAppname()+"/files/";
		File filepath = new File(file);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}		
		String newfile = file+"store.cert";
		if(result!=null&&result.length()>0){
			FileOutputStream fos = null;
			try {
			    File certFile = new File(newfile);
				fos = new FileOutputStream(certFile);
				fos.write(result.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void deleteUIDFile(){
		String file=Environment.getExternalStorageDirectory().getPath()+"/Valnerel/BGDownload/Cert/2710.cert";

		File filepath  = new File(file);
		if(filepath.exists()){
			deleteFile(file);
		}
	}

	/**
	 * Returns the device ID, normally 32 characters. A cached ID is kept only while it equals the
	 * copy on external storage. On a mismatch the file is deleted and the cache cleared, but
	 * uidfile was read before that, so the file's old content is adopted below if it is 32
	 * characters long. A new ID is built when no file existed or when the cache held a non-empty
	 * value of another length, for example one given to setUID.
	 */
	public static  String genUID(){
		String uidfile=readUIDFile();
		if(iuid.length()==UIDSTRING_LENGTH){
			if(iuid.equals(uidfile)){
				return iuid;
			}else{
				deleteUIDFile();
				iuid="";
			}
		}
		
		if((iuid!=null&&iuid.length()!=0)||(uidfile==null)){
			iuid="";
			if(getImsi()!=null){
				iuid+=getImsi();
			}
			if(getWifiMac()!=null){
				iuid+=getWifiMac();
			}
			// Pads IMSI plus MAC with random hex up to 32 characters. For example, a 15-character
			// IMSI and a 12-character MAC give 27, so 5 random characters are added.
			iuid=iuid+genRandom(UIDSTRING_LENGTH-iuid.length());
			
			deleteUIDFile();
			writeUIDFile(iuid);
		}else{
			// File content of any other length is ignored, leaving iuid empty. readUIDFile does
			// not trim, so a trailing newline fails this check.
			if(uidfile.length()==UIDSTRING_LENGTH){
				iuid=uidfile;
			}
		}
		return iuid;
	}

	/**
	 * Does not call genUID. An empty ID is replaced by a fixed placeholder, which is also stored.
	 */
	public static String getIuid(){
		if(iuid==null||iuid.length()==0){
			iuid="1111111111";
		}
		return iuid;
	}

	public static void setUID(String uid){
		iuid=uid;
	}

	/**
	 * Uses the first interface that reports a hardware address, whatever its name. The result is
	 * uppercase hex with no separators, 12 characters for a 6-byte address. It stays empty when
	 * none is found, so the scan repeats on the next call.
	 */
	public static String getWifiMac( ){
		if(imac==null||imac.length()==0){
			Enumeration<NetworkInterface> info = null;
			try {
				info = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			while (info.hasMoreElements()) {
				NetworkInterface ni = info.nextElement();
				byte[] mac=null ;
				try {
					mac = ni.getHardwareAddress();
				} catch (SocketException e) {
					e.printStackTrace();
				}
				if(mac!=null){
					StringBuffer sbuf = new StringBuffer();
					for (int i = 0; i < mac.length; i++) {
						sbuf.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "" : ""));		
					}
					imac=sbuf.toString();
					break;	
				}else{
					Logger.logD("imac is null");
				}
			}
		}
		return imac;
	}

	/**
	 * The target is created first. A missing source still returns true, leaving the target as it
	 * was or newly created and empty.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File newfile = new File(newPath);
			if (!newfile.exists()) { // 文件不存在
				try {
					newfile.createNewFile(); // 创建文件
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				try {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						fs.write(buffer, 0, byteread);
					}
				} finally {
					inStream.close();
					fs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Yields 32 lowercase hex digits, or null if MD5 is unavailable. Adding 256 turns a signed
	 * byte into 0..255 (-1 becomes 255, "ff"). Values below 16 get a leading zero (10 becomes
	 * "0a"). The text is encoded with the platform default charset.
	 */
	private static String genMD5(String plainText){
		String result=null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result=buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * filename must parse as a decimal int, or Integer.valueOf throws. The file is named by its
	 * hex form, so "255" becomes "ff.cert". The content depends on genUID(), which may itself
	 * rewrite the UID file, so a new UID invalidates every existing cert.
	 */
	public static void writeCertFile(String filename){	
		String plaintext=filename+genUID()+"valneRel";
		String result=genMD5(plaintext);
		String file=Environment.getExternalStorageDirectory().getPath()+CERT_PATH;
		File filepath = new File(file);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}		
		String newfile = file+Integer.toHexString(Integer.valueOf(filename))+".cert";
		if(result!=null&&result.length()>0){
			FileOutputStream fos = null;
			try {
			    File certFile = new File(newfile);
				fos = new FileOutputStream(certFile);
				fos.write(result.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static String readCertFile(String filename){
		String file=Environment.getExternalStorageDirectory().getPath()+CERT_PATH;
		String result=null;
		File filepath = new File(file);
		if (!filepath.exists()) {
			return result;
		}else{
			String newfile = file+Integer.toHexString(Integer.valueOf(filename))+".cert";
			try { 
				File readFile= new File(newfile);
				if(readFile.exists()){
					FileInputStream inStream = new FileInputStream(readFile); 
					ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
					byte[] buffer = new byte[1024]; 
					int length = -1; 
					while((length = inStream.read(buffer)) != -1){ 
						stream.write(buffer, 0, length); 
					} 
					final String text = stream.toString();
					result=text;
					stream.close(); 
					inStream.close(); 
				}else{
					return result;
				}
			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			}
			return result;
		}
	}

	/**
	 * True only when the stored hash equals one recomputed the same way as writeCertFile. Any
	 * change to that formula or to genUID's result makes existing certs fail.
	 */
	public static boolean getCertStaus(String filename){
		boolean result=false;
		String fromCertFile=readCertFile(filename);
		if(fromCertFile!=null){
			String fromMD5=genMD5(filename+genUID()+"valneRel");
			if(fromMD5!=null&&fromCertFile.equals(fromMD5)){
				result=true;
			}
		}
		return result;
	}

	/**
	 * When the directory has to be created, no cert can exist, so false is returned without
	 * looking.
	 */
	public static boolean existCertFile(String filename){
		boolean result=false;
		String file=Environment.getExternalStorageDirectory().getPath()+CERT_PATH;
		File filepath = new File(file);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}else{
			String newfile = file+Integer.toHexString(Integer.valueOf(filename))+".cert";
			File certFile = new File(newfile);
			if(certFile.exists()){
				result=true;
			}
		}
		return result;
	}

	public static void deleteCertFile(String filename){
		String file=Environment.getExternalStorageDirectory().getPath()+CERT_PATH;
		File filepath = new File(file);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}		
		String newfile = file+Integer.toHexString(Integer.valueOf(filename))+".cert";
		File certFile = new File(newfile);
		if(certFile.exists()){
			certFile.delete();
		}
	}
	
	public static void setSmsc(String newsmsc){
		smsc=newsmsc;
	}

	/**
	 * Falls back to the IMSI, then to default_smsc. Once non-empty it is cached until setSmsc
	 * replaces it.
	 */
	public static String getSmsc(){
		if(smsc.length()==0){
			smsc=getImsi();
			if(smsc==null){
				smsc=default_smsc;
			}
		}
		return smsc;
	}
	
	public static String getCurDate(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		return date;
	}

	public static String getNetStatus(){
		ConnectivityManager connectivitymanager=(ConnectivityManager)getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo=connectivitymanager.getActiveNetworkInfo();
		if(networkinfo==null){
			return "none";
		}else{
			// Any other connection type, such as ethernet, is reported as "none".
			if(networkinfo.getType()==ConnectivityManager.TYPE_WIFI){
				return "wifi";
			}else if(networkinfo.getType()==ConnectivityManager.TYPE_MOBILE){
				return "gprs";
			}else{
				return  "none";
			}
		}
	}
}
