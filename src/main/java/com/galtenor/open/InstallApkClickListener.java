/*
 * Dialog button listener that hands a downloaded APK to the system installer.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class InstallApkClickListener implements android.content.DialogInterface.OnClickListener {
   final LBMain main;
   final String fileName;

   InstallApkClickListener(LBMain main, String fileName) {
       this.main = main;
       this.fileName = fileName;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
       // The path is LBMain's download directory, the platform separator, then the APK name LBMain
       // derives from fileName.
       Uri uri = Uri.fromFile(new File(main.getDownLoadApkPath() + File.separator + main.getApkName(this.fileName)));
       Intent intent = new Intent("android.intent.action.VIEW");
       // This MIME type routes the VIEW intent to the package installer.
       intent.setDataAndType(uri, "application/vnd.android.package-archive");
       // 1<<28 is Intent.FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the
       // intent.
       intent.setFlags(1<<28);
       this.main.startActivity(intent);
   }
}
