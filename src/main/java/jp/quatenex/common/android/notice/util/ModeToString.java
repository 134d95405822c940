/*
 * Builds a debug dump of an object's own declared fields (not inherited ones) by reflection, one
 * "name:value" line each between braces.
 */
package jp.quatenex.common.android.notice.util;

import android.util.Log;

import java.lang.reflect.Field;

public final class ModeToString {
    @SuppressWarnings("rawtypes")
	public static final String Mode2String(Object pObj) {
        // Reset per field; a read failure is logged and printed as null, and a null object yields
        // only the braces.
        Object fValue = null;
        StringBuffer sb = new StringBuffer();

        sb.append("\n{\n");

        if (pObj != null) {
            Class lClass = pObj.getClass();
            if (lClass != null) {
                Field lField[] = lClass.getDeclaredFields();

                String fFieldName = null;

                for (Field fField: lField) {
                    fFieldName = fField.getName();

                    try {
                        fField.setAccessible(true);
                        fValue = fField.get(pObj);
                    } catch (Exception ex) {
                        Log.e("ModeToString", "e:" + ex);
                        fValue = null;
                    }

                    sb.append(fFieldName).append(":").append(fValue).append("\n");
                }
            }
        }

        sb.append("}\n");
        return sb.toString();
    }
}
