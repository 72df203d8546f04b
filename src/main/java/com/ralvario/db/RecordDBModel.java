/*
 * Stores per-car records in tbl_record as text columns for car id, record id, record time and
 * type, with no single primary key. Writes convert a RecordItem through itemToContentValues, which
 * stamps the current time when the record has none. The queries filter by car, by type or by both,
 * and map each row back to a RecordItem. Deletes and updates pick rows by combinations of those
 * columns, so one car can hold the same record id several times at different times.
 */
package com.ralvario.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvario.modle.RecordItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordDBModel extends BaseDBModel<RecordItem> {
	public static final String TBL_NAME			="tbl_record";
	
	/**
	 * The where clauses in remove and removefavoriteItemByThisKind, and every rawQuery, spell
	 * carId and the other names literally, so renaming these constants also means editing those
	 * strings.
	 */
	public static String CAR_ID 	= "carId";					//car id
	public static final String RECORD_ID 				= "recordId";					//record id
	public static final String RECORD_NAME 				= "recordName";					//record name
	public static final String RECORD_PRICE 			= "recordPrice";				//record price
	public static final String RECORD_WORK_HOUR_PRICE   = "recordWorkHourPrice";		//recordWorkHourPrice
	public static final String RECORD_OWN_PRICE 		= "recordOwnPrice";				//recordOwnPrice
	public static final String RECORD_TIME 				= "recordTime";					//record time
	public static final String RECORD_TYPE 				= "recordType";					//record type
	
	 
	
	/**
	 * Builds the tbl_record CREATE TABLE statement for CXDDatabaseHelper.onCreate. Prices are
	 * stored as text.
	 */
	protected static String createTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table ").append(TBL_NAME).append(" (");
		sb.append(CAR_ID).append(" text,");
		sb.append(RECORD_ID).append(" text,");
		sb.append(RECORD_NAME).append(" text,");
		sb.append(RECORD_PRICE).append(" text,");
		sb.append(RECORD_WORK_HOUR_PRICE).append(" text,");
		sb.append(RECORD_OWN_PRICE).append(" text,");
		sb.append(RECORD_TIME).append(" text,");
		sb.append(RECORD_TYPE).append(" text");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public long add(RecordItem t) {
		SQLiteDatabase db = getDatabaseToWrite();
		// Nothing here stops a duplicate row; containTheRecord is the check for an existing car,
		// type and record id.
		return db.insert(TBL_NAME, null, itemToContentValues(t));
	}

	@Override
	public boolean remove(RecordItem t) {
		// Matches on car id, record id and record time together, so only that one timed entry is
		// removed and others with the same record id stay.
		return remove(t.getCarId(),t.getRecordId(),t.getRecordTime());
	}

	public boolean remove(String carId,String recordId,String recordTime) {	

		SQLiteDatabase db = getDatabaseToWrite();
		int result = db.delete(TBL_NAME, "carId =? and "+RECORD_ID + "=? and "+RECORD_TIME+"=?", new String[] { carId,recordId,recordTime });
		return result > 0;
	}
	
	
	
	public boolean removefavoriteItemByThisKind(RecordItem t) {
		SQLiteDatabase db = getDatabaseToWrite();
		// Unlike remove, this ignores the time: every row for this car and record id is deleted.
		// For example, three entries at different times are all removed.
		int result = db.delete(TBL_NAME, "carId =? and "+RECORD_ID + "=?", new String[] { t.getCarId(),t.getRecordId() });
		return result > 0;
	}

	/**
	 * An overload, not the IDBModel update(String, T), which stays at BaseDBModel's false.
	 */
	public boolean update(RecordItem newT) {
		ContentValues cv = itemToContentValues(newT);
		SQLiteDatabase db = getDatabaseToWrite();
		// Every row with newT's car and record id receives all of newT's values, its time
		// included, so several timed entries end up with the same content. A null time becomes the
		// current timestamp.
		int result = db.update(TBL_NAME, cv, CAR_ID+"=? and "+RECORD_ID + "=?", new String[] { newT.getCarId(),newT.getRecordId() });
		return result > 0;
	}

	public ArrayList<RecordItem> queryAll(String car_id) {
		SQLiteDatabase db = getDatabaseToRead();
		// No order is requested, so SQLite promises no row order.
		Cursor c = db.query(TBL_NAME, null, CAR_ID + "=?", new String[] { car_id }, null, null, null);
		ArrayList<RecordItem> result = new ArrayList<RecordItem>(c.getCount());
		while (c.moveToNext()) {
			RecordItem item = new RecordItem();

			item.setCarId(c.getString(c.getColumnIndex(CAR_ID)));
			item.setRecordId(c.getString(c.getColumnIndex(RECORD_ID)));
			item.setRecordName(c.getString(c.getColumnIndex(RECORD_NAME)));
			item.setRecordPrice(c.getString(c.getColumnIndex(RECORD_PRICE)));
			item.setRecordWorkHourPrice(c.getString(c.getColumnIndex(RECORD_WORK_HOUR_PRICE)));
			item.setRecordOwnPrice(c.getString(c.getColumnIndex(RECORD_OWN_PRICE)));
			item.setRecordTime(c.getString(c.getColumnIndex(RECORD_TIME)));
			item.setRecordType(c.getString(c.getColumnIndex(RECORD_TYPE)));
			

			result.add(item);
		}
		c.close();
		return result;
	}
	
	public ArrayList<RecordItem> queryAll(String car_id,String type) {
		
		SQLiteDatabase db = getDatabaseToRead();
		// Placeholders bind in array order: car id, then type.
		Cursor c = db.rawQuery("select * from tbl_record where carId = ? And recordType = ?",new String[]	{car_id,type});
		ArrayList<RecordItem> result = new ArrayList<RecordItem>(c.getCount());
		while (c.moveToNext()) {
			RecordItem item = new RecordItem();

			item.setCarId(c.getString(c.getColumnIndex(CAR_ID)));
			item.setRecordId(c.getString(c.getColumnIndex(RECORD_ID)));
			item.setRecordName(c.getString(c.getColumnIndex(RECORD_NAME)));
			item.setRecordPrice(c.getString(c.getColumnIndex(RECORD_PRICE)));
			item.setRecordWorkHourPrice(c.getString(c.getColumnIndex(RECORD_WORK_HOUR_PRICE)));
			item.setRecordOwnPrice(c.getString(c.getColumnIndex(RECORD_OWN_PRICE)));
			item.setRecordTime(c.getString(c.getColumnIndex(RECORD_TIME)));
			item.setRecordType(c.getString(c.getColumnIndex(RECORD_TYPE)));
			

			result.add(item);
		}
		c.close();
		return result;
	}
	
	public ArrayList<RecordItem> queryTypeAll(String type) {
		
		SQLiteDatabase db = getDatabaseToRead();
		// Returns records of this type across all cars.
		Cursor c = db.rawQuery("select * from tbl_record where recordType = ?",new String[]	{type});
		ArrayList<RecordItem> result = new ArrayList<RecordItem>(c.getCount());
		while (c.moveToNext()) {
			RecordItem item = new RecordItem();

			item.setCarId(c.getString(c.getColumnIndex(CAR_ID)));
			item.setRecordId(c.getString(c.getColumnIndex(RECORD_ID)));
			item.setRecordName(c.getString(c.getColumnIndex(RECORD_NAME)));
			item.setRecordPrice(c.getString(c.getColumnIndex(RECORD_PRICE)));
			item.setRecordWorkHourPrice(c.getString(c.getColumnIndex(RECORD_WORK_HOUR_PRICE)));
			item.setRecordOwnPrice(c.getString(c.getColumnIndex(RECORD_OWN_PRICE)));
			item.setRecordTime(c.getString(c.getColumnIndex(RECORD_TIME)));
			item.setRecordType(c.getString(c.getColumnIndex(RECORD_TYPE)));
			

			result.add(item);
		}
		c.close();
		return result;
	}
	
	
	
	
	//查询是否包含某项数据
	public boolean containTheRecord(String recordType,String carId,String recordId) {
		// One matching row is enough to set the flag. The query's placeholders take carId,
		// recordType and recordId in that order, which differs from the parameter order.
		boolean containTheRecord = false;
		SQLiteDatabase db = getDatabaseToRead();
		Cursor c = db.rawQuery("select * from tbl_record where carId = ? And recordType = ? And recordId = ?",new String[]{carId,recordType,recordId});
		
		while (c.moveToNext()) {
			containTheRecord = true;
		}
		c.close();
		return containTheRecord;
	}

	@Override
	protected ContentValues itemToContentValues(RecordItem t) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		ContentValues cv = new ContentValues();
		
		cv.put(CAR_ID, t.getCarId());		
		cv.put(RECORD_ID, t.getRecordId());
		cv.put(RECORD_NAME, t.getRecordName());
		cv.put(RECORD_PRICE, t.getRecordPrice());
		cv.put(RECORD_WORK_HOUR_PRICE, t.getRecordWorkHourPrice());
		cv.put(RECORD_OWN_PRICE, t.getRecordOwnPrice());
		// Only the time gets a fallback: a record without one is stamped with the current time to
		// the second in yyyy:MM:dd HH:mm:ss form, the same form CarInDB uses for generated ids.
		cv.put(RECORD_TIME, t.getRecordTime() == null ? format.format(new Date()) : t.getRecordTime());
		cv.put(RECORD_TYPE, t.getRecordType());
		

		return cv;
	}

}
