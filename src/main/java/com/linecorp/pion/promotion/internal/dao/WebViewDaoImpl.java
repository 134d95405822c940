/*
 * Stores PromotionData rows through PromotionDatabase, converting each object to and from
 * ContentValues keyed by column name. Reads and updates find a row by its promotion and trigger
 * pair, and deletes remove rows either by age through receivedAt or all at once. Only the column
 * names are written into the where clause text, and the values are bound to its placeholders from
 * a separate argument array.
 */
package com.linecorp.pion.promotion.internal.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.linecorp.pion.promotion.internal.database.PromotionDatabase;
import com.linecorp.pion.promotion.internal.model.PromotionData;

public class WebViewDaoImpl implements WebViewDao {
    private final PromotionDatabase promotionDatabase;

    public WebViewDaoImpl(PromotionDatabase promotionDatabase) {
        this.promotionDatabase = promotionDatabase;
    }

    /**
     * Any nonzero stored value reads as true, so 2 gives true and 0 gives false.
     */
    private static Boolean integerToBoolean(Integer val){
        return !val.equals(0);
    }

    /**
     * Stores the flag as 1 or 0. The argument must not be null, because unboxing null throws
     * NullPointerException; toContentValues calls this only after checking for null.
     */
    private static Integer booleanToInteger(Boolean val){
        return val?1:0;
    }

    /**
     * Puts only the non-null fields, so a field left unset in promotionData is missing from the
     * map rather than present with a null value.
     */
    private static ContentValues toContentValues(PromotionData promotionData){
        ContentValues contentValues = new ContentValues();

        if(promotionData.getAllowCache() != null)
            contentValues.put("allowCache", booleanToInteger(promotionData.getAllowCache()));

        if(promotionData.getChannel() != null)
            contentValues.put("channel", promotionData.getChannel());

        if(promotionData.getFrame() != null)
            contentValues.put("frame", promotionData.getFrame());

        if(promotionData.getNotShowClickedAt() != null)
            contentValues.put("notShowClickedAt", promotionData.getNotShowClickedAt());

        if(promotionData.getNotShowUntil() != null)
            contentValues.put("notShowUntil", promotionData.getNotShowUntil());

        if(promotionData.getPromotion() != null)
            contentValues.put("promotion", promotionData.getPromotion());

        if(promotionData.getReceivedAt() != null)
            contentValues.put("receivedAt", promotionData.getReceivedAt());

        if(promotionData.getTrigger() != null)
            contentValues.put("trigger", promotionData.getTrigger());

        if(promotionData.getType() != null)
            contentValues.put("type", promotionData.getType());

        if(promotionData.getFrameType() != null)
            contentValues.put("frameType", promotionData.getFrameType());

        return contentValues;
    }

    /**
     * Sets a builder field only when its column key is present, so a missing column keeps whatever
     * value the builder gives by default.
     */
    private static PromotionData toPromotionData(ContentValues contentValues){
        PromotionData.PromotionDataBuilder contentBuilder = PromotionData.builder();

        if(contentValues.containsKey("allowCache"))
            contentBuilder.allowCache(integerToBoolean(contentValues.getAsInteger("allowCache")));

        if(contentValues.containsKey("channel"))
            contentBuilder.channel(contentValues.getAsString("channel"));

        if(contentValues.containsKey("frame"))
            contentBuilder.frame(contentValues.getAsString("frame"));

        if(contentValues.containsKey("notShowClickedAt"))
            contentBuilder.notShowClickedAt(contentValues.getAsLong("notShowClickedAt"));

        if(contentValues.containsKey("notShowUntil"))
            contentBuilder.notShowUntil(contentValues.getAsLong("notShowUntil"));

        if(contentValues.containsKey("promotion"))
            contentBuilder.promotion(contentValues.getAsString("promotion"));

        if(contentValues.containsKey("receivedAt"))
            contentBuilder.receivedAt(contentValues.getAsLong("receivedAt"));

        if(contentValues.containsKey("trigger"))
            contentBuilder.trigger(contentValues.getAsString("trigger"));

        if(contentValues.containsKey("type"))
            contentBuilder.type(contentValues.getAsString("type"));

        if(contentValues.containsKey("frameType"))
            contentBuilder.frameType(contentValues.getAsString("frameType"));

        return contentBuilder.build();
    }

    @Override
    public void insertPromotionData(PromotionData payload) {
        System.out.println(payload);
        System.out.println(toContentValues(payload));
        this.promotionDatabase.executeInsertQuery(toContentValues(payload));
    }

    @Override
    public PromotionData selectPromotionData(String promotion, String trigger) {
        // Produces "promotion = ? AND trigger = ?", with promotion and trigger bound in that order
        // from whereArgs.
        String whereClause = String.format("%s = ? AND %s = ?", "promotion", "trigger");
        String[] whereArgs = new String[]{promotion, trigger};

        Cursor cursor = promotionDatabase.executeSelectQuery(whereClause, whereArgs);
        try {
            // Reads only the first matching row and returns null when there is none. The finally
            // block closes the cursor on both paths and when an exception is thrown.
            if(cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                // Copies each column of the current row into contentValues under its column name,
                // which is the key toPromotionData looks for.
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                return toPromotionData(contentValues);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void updatePromotionData(PromotionData payload) {
        String whereStmt = String.format("%s = ? AND %s = ?", "promotion", "trigger");
        // The row is found by the payload's own promotion and trigger, so those two fields choose
        // which row changes, and they are also written back among the new values.
        String[] whereArgs = new String[]{payload.getPromotion(), payload.getTrigger()};

        promotionDatabase.executeUpdateQuery(whereStmt, whereArgs, toContentValues(payload));
    }

    @Override
    public void deletePrevPromotionDataByTime(Long receivedAt) {
        // Deletes only rows strictly older than receivedAt: with receivedAt 1000, a row at 999 is
        // removed and a row at 1000 stays. A null receivedAt throws NullPointerException on
        // toString.
        String whereClause = String.format("%s < ?", "receivedAt");
        String[] whereArgs = new String[]{receivedAt.toString()};

        promotionDatabase.executeDeleteQuery(whereClause, whereArgs);
    }

    @Override
    public void truncate() {
        // Passes no where clause or arguments, so no row filter is given to the delete.
        promotionDatabase.executeDeleteQuery(null, null);
    }
}
