/*
 * Looks up resource ids by name and type at run time with Resources.getIdentifier, which returns 0
 * when nothing matches. The get*Id helpers take an explicit package. The Context-based helpers use
 * the context's own resources and package and turn id 0 into a null or 0 result instead of
 * throwing.
 */
package com.valnerel.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class ResourcesUtil {
    public static int getBoolId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "bool", packageName);
    }
    
    public static int getIntegerId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "integer", packageName);
    }
    
    public static int getDimenId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "dimen", packageName);
    }

    public static int getDrawableId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "drawable", packageName);
    }
    
    public static int getColorId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "color", packageName);
    }

    public static int getLayoutId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "layout", packageName);
    }

    /**
     * Searches only the context's own package, under the "id" type; findViewByName relies on this.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * typeName is any resource type name; for example, getId(ctx, "string", "title") is the same
     * as getStringId for the context's package.
     */
    public static int getId(Context context, String typeName, String name) {
        return context.getResources().getIdentifier(name, typeName, context.getPackageName());
    }

    public static int getStringId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "string", packageName);
    }

    public static int getMenuId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "menu", packageName);
    }

    /**
     * Uses the "array" type, so a string, integer or typed array of that name matches alike.
     */
    public static int getStringArrayId(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "array", packageName);
    }

    public static View findViewByName(View parentView, Context context, String name) {
        int id = getId(context, name);
        // Null when no id of that name exists; otherwise the result of findViewById, which can
        // also be null if parentView has no such view.
        return id == 0 ? null : parentView.findViewById(id);
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context.getResources(), name, context.getPackageName());
        return id == 0 ? null : context.getResources().getString(id);
    }
    
    public static int getDimen(Context context, String name) {
        int id = getDimenId(context.getResources(), name, context.getPackageName());
        // A missing dimension returns 0, the same as a real zero; a found value is converted to
        // whole pixels by getDimensionPixelSize.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static String[] getStringArray(Context context, String name) {
        int id = getStringArrayId(context.getResources(), name, context.getPackageName());
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    public static int getInteger(Context context, String name) {
        int id = getIntegerId(context.getResources(), name, context.getPackageName());
        // A missing integer returns 0, which cannot be told apart from a stored 0.
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }
}
