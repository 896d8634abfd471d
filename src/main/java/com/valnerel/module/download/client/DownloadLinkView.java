package com.valnerel.module.download.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a download as the download service reports it: a status and a percentage.
 */
public class DownloadLinkView implements Parcelable {

	public enum AppLinkStatusType {
		statusNone,
		statusDownloading,
		statusInstalling,
		statusPaused,
		statusMax,
		statusFinished
	}

	public int percent;
	public int status;

	public DownloadLinkView(AppLinkStatusType status, int percent) {
		this.status = status.ordinal();
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeInt(percent);
	}

	public static final Parcelable.Creator<DownloadLinkView> CREATOR = new Parcelable.Creator<DownloadLinkView>() {
		public DownloadLinkView createFromParcel(Parcel source) {
			int status = source.readInt();
			return new DownloadLinkView(AppLinkStatusType.values()[status], source.readInt());
		}

		public DownloadLinkView[] newArray(int size) {
			return new DownloadLinkView[size];
		}
	};
}
