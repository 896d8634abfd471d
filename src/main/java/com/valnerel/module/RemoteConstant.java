package com.valnerel.module;

/**
 * 远程操作的常量
 */
class RemoteConstant {
    /**
     * Intent URI naming an explicit component, with no action or data.
     */
    static final String REMOTE_DOWNLOAD_URI = "intent:#Intent;component=com.valnerel.launcher/com.valnerel.module.remoter.AppDownloadRemoter;end";
}
