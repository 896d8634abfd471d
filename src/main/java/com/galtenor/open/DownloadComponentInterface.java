package com.galtenor.open;

import android.os.IInterface;
import android.os.RemoteException;

/** The background service's binder (com.galtenor.open.IDownloadComponent). */
public interface DownloadComponentInterface extends IInterface {
    void prepareDownload() throws RemoteException;
}
