/*
 * Carries one music library entry of seven fields through Parcels, as used by goIntoMusicLib.
 * writeToParcel and readFromParcel handle the fields in one fixed order, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package cn.zenrevik.service.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicLib implements Parcelable {
	
	/**
     * 分类
     */
	private String type;
	
	/**
     * 标题
     */
	private String title;
	
	/**
     * 图片在网络上的路径
     */
	private String imgUrl;
	
	/**
     * 图片在本地上的路径
     */
	private String imgPath;
	
	/**
     * 编号
     */
	private long id;
	
	/**
     * 摘要
     */
	private String digest;
	
	/**
     * 描述
     */
	private String descript;

	@Override
	public int describeContents() {
		// Returns 0 because the fields are strings and a long, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel exactly; moving the single long id would misalign
		// every field read after it. Null strings are allowed.
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(imgUrl);
		dest.writeString(imgPath);
		dest.writeLong(id);
		dest.writeString(digest);
		dest.writeString(descript);
	}
	
	/**
	 * Leaves the strings null and id at 0. With no setters, fields get values only from a Parcel.
	 */
	public MusicLib() {

	}

	/**
	 * Looked up by this exact name for Parcelable types; onTransact calls it directly.
	 */
	public static final Parcelable.Creator<MusicLib> CREATOR = new Parcelable.Creator<MusicLib>() {  
        public MusicLib createFromParcel(Parcel source) {  
            return new MusicLib(source);  
        }  
  
        // The array holds nulls until filled.
        public MusicLib[] newArray(int size) {  
            return new MusicLib[size];  
        }  
	};  
	  
	public MusicLib(Parcel source) {  
	    this.readFromParcel(source);  
	}  
	
	/**
	 * Overwrites all seven fields, so an existing instance can be refilled.
	 */
	public void readFromParcel(Parcel source) {  
		this.type = source.readString();
		this.title = source.readString();
		this.imgUrl = source.readString();
		this.imgPath = source.readString();
		this.id = source.readLong();
		this.digest = source.readString();
		this.descript = source.readString();
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getImgPath() {
		return imgPath;
	}

	public long getId() {
		return id;
	}

	public String getDigest() {
		return digest;
	}

	public String getDescript() {
		return descript;
	}
}
