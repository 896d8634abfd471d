package com.valnerel.support.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class Util {

    /** The implicit service intent made explicit for the one service of this app that answers it; null otherwise. */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        return getExplicitIntent(context, implicitIntent, true);
    }

    /**
     * The implicit service intent made explicit for the one service that answers it, of this app only when
     * ownPackage is set; null when there is none, or more than one.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent, boolean ownPackage) {
        Intent query = new Intent(implicitIntent);
        if (ownPackage) {
            query.setPackage(context.getPackageName());
        }
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(query, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }
}
