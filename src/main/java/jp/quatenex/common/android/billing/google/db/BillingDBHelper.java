/*
 * Keeps in-progress Google purchase records in a local SQLite table keyed by order id, so each
 * purchase's confirmation data and current step outlive the process. insertOrUpdate first queries
 * for the order id, then either updates only the step or inserts a full row stamped with the
 * current time. selectQuery turns rows back into PurchaseDbData objects, with selectByOrderId and
 * selectAll as narrower entry points, while deleteByOrderId and deleteTable remove rows. The
 * public methods are synchronized on the helper, and each opens the writable database itself and
 * closes it when it finishes.
 */
package jp.quatenex.common.android.billing.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;

/**
 * 결제 진행 도중 기억해야 할 값들을 DB handle 합니다. 
 */
public final class BillingDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates the
	 * table, so stored purchase rows do not survive a version change.
	 */
	private static final int VERSION = 2;
	private static final String NAME = "billing_pref.db";
	private final static String TABLE = "google_purchase";
	private static BillingLog log = new BillingLog("billing_plugin_google");

	public BillingDBHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * The old and new version numbers are ignored: any upgrade discards every row and rebuilds the
	 * table with the current column set.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.debug("drop table!!");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		createTable(db);
	}

	/**
	 * An existing order id only gets its purchase step changed, keeping the other fields and the
	 * original time. For example, a first call with step 1 inserts a full row, and a later call
	 * for the same id with step 2 changes just that row's step to 2.
	 */
	public synchronized void insertOrUpdate(PurchaseDbData data){

		ConfirmInfoGoogleV3 ci = data.ci;
		int currPurchaseStep = data.purchaseStep;

		// The id is written into the filter as a quoted literal, so an id such as O'1 becomes
		// order_id='O''1'.
		String whereClause = String.format("%s='%s'", 
				BillingPrefColumns.ORDER_ID,
				escapeSql(ci.nhnOrderId));

		// 이미 존재하는 항목인지 알기 위해
		SQLiteDatabase ddb = null;
		Cursor cursor = null;

		// If the lookup fails, nothing is written and the caller is not told; the error is only
		// logged.
		try {
			ddb = getWritableDatabase();
			cursor = ddb.query(
					TABLE, 
					new String[] { BillingPrefColumns.ORDER_ID },
					whereClause, 
					null,
					null,
					null,
					null);
		} catch (Exception e) {
			log.error("insertOrUpdate query error ", e);
			if (ddb != null) {
				ddb.close();
			}
			return ;
		}

		// A non-empty cursor means the order id is already stored, which selects the update
		// branch.
		if (cursor != null && cursor.getCount() > 0) {
			//update
			ContentValues values = new ContentValues();
			values.put(BillingPrefColumns.PURCHASE_STEP, currPurchaseStep);

			try {
				ddb.update(
						TABLE, 
						values, 
						whereClause, 
						null);
			} catch (RuntimeException e) {
				// Unlike the insert branch, an update failure is passed on to the caller, after
				// the cursor and database are closed.
				cursor.close();
				ddb.close();
				throw e;
			}
		} else {
			//insert
			ContentValues values = new ContentValues();
			values.put(BillingPrefColumns.ORDER_ID, ci.nhnOrderId);

			values.put(BillingPrefColumns.PRODUCT_ID, ci.productId);
			values.put(BillingPrefColumns.USER_ID, ci.userId);
			values.put(BillingPrefColumns.CONFIRM_URL, ci.url);
			values.put(BillingPrefColumns.SIGNED_DATA, ci.signedData);
			values.put(BillingPrefColumns.SIGNATURE, ci.signature);
			values.put(BillingPrefColumns.TOKEN, ci.purchaseToken);
			values.put(BillingPrefColumns.IAB_VERSION, ci.iabVersion);
			// The column is INTEGER, so the flag is stored as 1 or 0; selectQuery reads any
			// non-zero value back as true.
			values.put(BillingPrefColumns.CONSUMABLE, ci.consumable ? 1 : 0);

			values.put(BillingPrefColumns.PURCHASE_STEP, currPurchaseStep);

			// The time is set only here, so it records when the order was first stored, not when
			// its step last changed.
			values.put(BillingPrefColumns.PURCHASE_TIME, System.currentTimeMillis());

			// An insert failure, such as a clash on the order id key, is logged and swallowed.
			try {
				ddb.insertOrThrow(TABLE, null, values);
			} catch (Exception e) {
				log.error("insertOrUpdate insert", e);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		if (ddb != null) {
			ddb.close();
		}
	}

	/**
	 * A database error is logged rather than thrown, and finally closes the database on both
	 * paths.
	 */
	public synchronized void deleteByOrderId(String orderId) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete(
					TABLE, 
					String.format("%s='%s'", BillingPrefColumns.ORDER_ID, escapeSql(orderId)), 
					null);
		} catch (SQLiteException e) {
			log.error("deleteByOrderId", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * The result is an empty list when no row has this order id.
	 */
	public synchronized ArrayList<PurchaseDbData> selectByOrderId(String orderId) {
		String selection = String.format("%s='%s'", BillingPrefColumns.ORDER_ID, escapeSql(orderId));
		return selectQuery(selection);
	}

	public synchronized  ArrayList<PurchaseDbData> selectAll() {
		return selectQuery(null);
	}

	/**
	 * selection is raw WHERE text without arguments, and null reads every row. If opening or
	 * querying fails, an empty list is returned.
	 */
	public synchronized ArrayList<PurchaseDbData> selectQuery(String selection) {
		ArrayList<PurchaseDbData> result = new ArrayList<PurchaseDbData>();
		Cursor cursor = null;
		SQLiteDatabase ddb = null;

		try {
			ddb = getWritableDatabase();
			cursor = ddb.query(
					TABLE, 
					BillingPrefColumns.PROJECTION_ALL,
					selection, 
					null,
					null,
					null,
					null);
		} catch (SQLiteException e) {
			log.error("selectQuery", e);
			if (ddb != null) {
				ddb.close();
			}
			return result;
		}

		if (cursor != null) {
			// Column indexes are looked up once, before the loop, and reused for each row.
			int orderIdIdx = cursor.getColumnIndex(BillingPrefColumns.ORDER_ID);
			int productIdIdx = cursor.getColumnIndex(BillingPrefColumns.PRODUCT_ID);
			int userIdIdx  = cursor.getColumnIndex(BillingPrefColumns.USER_ID);
			int purchaseStepIdx = cursor.getColumnIndex(BillingPrefColumns.PURCHASE_STEP);
			int confirmUrlIdx = cursor.getColumnIndex(BillingPrefColumns.CONFIRM_URL);
			int signedDataIdx  = cursor.getColumnIndex(BillingPrefColumns.SIGNED_DATA);
			int signatureIdx  = cursor.getColumnIndex(BillingPrefColumns.SIGNATURE);
			int iabVersionIdx = cursor.getColumnIndex(BillingPrefColumns.IAB_VERSION);
			int tokenIdx = cursor.getColumnIndex(BillingPrefColumns.TOKEN);
			int consumableIdx = cursor.getColumnIndex(BillingPrefColumns.CONSUMABLE);

			int purchaseTimeIdx = cursor.getColumnIndex(BillingPrefColumns.PURCHASE_TIME);

			while (cursor.moveToNext()) {
				String orderId = cursor.getString(orderIdIdx);
				String productId = cursor.getString(productIdIdx);
				String userId = cursor.getString(userIdIdx);
				String url = cursor.getString(confirmUrlIdx);
				String signedData = cursor.getString(signedDataIdx);
				String signature = cursor.getString(signatureIdx);
				// Rows keep no platform column, so each one is rebuilt with the Google platform
				// value.
				PG pg = PG.GOOGLE;
				String iabVersion = cursor.getString(iabVersionIdx);
				String token = cursor.getString(tokenIdx);
				boolean consumable = cursor.getInt(consumableIdx) == 0 ? false : true;

				int purchaseStep = cursor.getInt(purchaseStepIdx);

				long purchaseTime = cursor.getLong(purchaseTimeIdx);

				ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(url, orderId, userId, signedData, signature, pg, iabVersion, productId, token, consumable);
				PurchaseDbData data = new PurchaseDbData(ci, purchaseStep, purchaseTime);
				result.add(data);
			}

			cursor.close();
			ddb.close();
		} else if (ddb != null){
			ddb.close();
		}

		return result;
	}

	/**
	 * Removes every row but keeps the table, so later inserts work without recreating it.
	 */
	public synchronized void deleteTable() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete(TABLE, null, null);
		} catch (SQLiteException e) {
			log.error("deleteTable", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// where 절에 넣을 값의 작은따옴표를 이스케이프합니다.
	private static String escapeSql(String value) {
		// String.valueOf turns a null into the text null rather than failing, and doubling each
		// single quote keeps the value inside its quoted literal.
		return String.valueOf(value).replace("'", "''");
	}

	private void createTable(SQLiteDatabase db) {
		// order_id is the primary key, so a second insert for the same id is rejected, and
		// insertOrUpdate updates the existing row instead.
		db.execSQL("CREATE TABLE " + TABLE +" (" +
				BillingPrefColumns.ORDER_ID 			+ " STRING PRIMARY KEY," + 
				BillingPrefColumns.PRODUCT_ID 			+ " STRING," + 
				BillingPrefColumns.USER_ID 				+ " STRING," + 
				BillingPrefColumns.CONFIRM_URL 			+ " STRING," + 
				BillingPrefColumns.SIGNED_DATA 			+ " STRING," + 
				BillingPrefColumns.SIGNATURE 			+ " STRING," + 
				BillingPrefColumns.TOKEN 				+ " STRING," + 
				BillingPrefColumns.IAB_VERSION 			+ " STRING," + 
				BillingPrefColumns.CONSUMABLE 			+ " INTEGER," + 
				BillingPrefColumns.PURCHASE_STEP 		+ " INTEGER," + 

				BillingPrefColumns.PURCHASE_TIME 			+ " LONG" + 
		");");
	}

	/**
	 * Column names shared by table creation, writes and reads. PROJECTION_ALL lists all eleven
	 * columns, which selectQuery needs for its index lookups.
	 */
	private static final class BillingPrefColumns {
		public static final String ORDER_ID = "order_id";
		public static final String PRODUCT_ID = "product_id";
		public static final String USER_ID = "user_id";
		public static final String CONFIRM_URL = "confirm_url";
		
		public static final String SIGNED_DATA = "signed_data";
		public static final String SIGNATURE = "signature";
		public static final String TOKEN = "token";
		public static final String IAB_VERSION = "iab_version";
		public static final String CONSUMABLE	= "consumable";
		
		public static final String PURCHASE_STEP	= "purchase_step";
		
		public static final String PURCHASE_TIME	= "purchase_time";
		
		
		public static final String[] PROJECTION_ALL = new String[] { ORDER_ID, PRODUCT_ID, USER_ID, CONFIRM_URL,
			SIGNED_DATA,SIGNATURE, TOKEN, IAB_VERSION, CONSUMABLE, PURCHASE_STEP, PURCHASE_TIME };
	}
}
