/*
 * Stores the user's cars in tbl_car, with one text column per CarItem field, all read and written
 * through the shared database helper. itemToContentValues turns an item into column values for add
 * and update. queryAll turns each cursor row back into a CarItem through the matching setters.
 * Rows are keyed by the text _id column, which is filled with a timestamp when the item has no id.
 * The column constants are the one source of the names used by createTable, the writes and the
 * reads.
 */
package com.ralvario.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvario.modle.CarItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CarInDB extends BaseDBModel<CarItem> {

	public static final String TBL_CAR = "tbl_car";		//save the user's car

	/**
	 * _id is plain text with no key or uniqueness constraint, so removing or updating by id
	 * touches every row that holds that value.
	 */
	public static final String COL_ID 									= "_id";

	public static final String COL_COLOR 								= "color";
	public static final String COL_LICENSE 								= "license";
	public static final String COL_BRAND_ID								= "brand_id";
	public static final String COL_BRAND_NAME 							= "brand_name";
	public static final String COL_BRAND_IMAGE_URL 						= "brand_iamge";
	public static final String COL_FAC_ID 								= "fac_id";
	public static final String COL_FAC_NAME 							= "fac_name";
	public static final String COL_SERIER_ID							= "serier_iud";
	public static final String COL_SERIER_NAME							= "serier_name";
	public static final String COL_SERIER_IMAGE_URL						= "serier_image";
	public static final String COL_YEAR_DESIGN_ID						= "year_design_id";
	public static final String COL_YEAR_DESIGN_NAME 					= "year_design_name";
	public static final String COL_STYLE_ID								= "style_id";
	public static final String COL_STYLE_NAME							= "style_name";
	public static final String COL_DISPLACE_ID							= "displace_id";
	public static final String COL_DISPLACE_NAME 						= "displace_name";
	public static final String COL_VIN 									= "vin";
	public static final String COL_BUY_TIME								= "buy_time";
	public static final String COL_MILEAGE 								= "mileage";
	public static final String COL_REMARK 								= "remark";
	public static final String COL_ENGINE_NO 							= "engine_no";
	public static final String COL_REG_CODE 							= "reg_code";
	public static final String COL_FRONT_WHEEL_SIZE						= "front_wheel";
	public static final String COL_REAR_WHELL_SIZE						= "real_wheel";

	/**
	 * Builds the CREATE TABLE statement that CXDDatabaseHelper.onCreate runs. Every column is
	 * text, so mileage and buy time are stored as strings too. Only the last column has no
	 * trailing comma before the closing parenthesis.
	 */
	protected static String createTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table ").append(TBL_CAR).append(" (");
		sb.append(COL_ID).append(" text,");

		sb.append(COL_COLOR).append(" text,");
		sb.append(COL_LICENSE).append(" text,");
		sb.append(COL_BRAND_ID).append(" text,");
		sb.append(COL_BRAND_NAME).append(" text,");
		sb.append(COL_BRAND_IMAGE_URL).append(" text,");
		sb.append(COL_FAC_ID).append(" text,");
		sb.append(COL_FAC_NAME).append(" text,");
		sb.append(COL_SERIER_ID).append(" text,");
		sb.append(COL_SERIER_NAME).append(" text,");
		sb.append(COL_SERIER_IMAGE_URL).append(" text,");
		sb.append(COL_YEAR_DESIGN_ID).append(" text,");
		sb.append(COL_YEAR_DESIGN_NAME).append(" text,");
		sb.append(COL_STYLE_ID).append(" text,");
		sb.append(COL_STYLE_NAME).append(" text,");
		sb.append(COL_DISPLACE_ID).append(" text,");
		sb.append(COL_DISPLACE_NAME).append(" text,");
		sb.append(COL_VIN).append(" text,");
		sb.append(COL_BUY_TIME).append(" text,");
		sb.append(COL_MILEAGE).append(" text,");
		sb.append(COL_REMARK).append(" text,");
		sb.append(COL_ENGINE_NO).append(" text,");
		sb.append(COL_REG_CODE).append(" text,");
		sb.append(COL_FRONT_WHEEL_SIZE).append(" text,");
		sb.append(COL_REAR_WHELL_SIZE).append(" text");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public long add(CarItem t) {
		// Returns the new SQLite row id, or -1 if the insert fails.
		SQLiteDatabase db = getDatabaseToWrite();
		return db.insert(TBL_CAR, null, itemToContentValues(t));
	}

	@Override
	public boolean remove(CarItem t) {
		// Deletes by the item's id only; the other fields of t play no part in the match.
		return remove(t.getCarId());
	}

	@Override
	public boolean remove(String id) {	//remove a car item
		SQLiteDatabase db = getDatabaseToWrite();
		// Returns true when at least one row matched.
		int result = db.delete(TBL_CAR, "_id=?", new String[] { id });
		return result > 0;
	}   
	
	public boolean removeAllCar() {	//remove all the car item
		SQLiteDatabase db = getDatabaseToWrite();
		// A null where clause deletes every row, and the result is false when the table was
		// already empty.
		int result = db.delete(TBL_CAR, null, null);
		return result > 0;
	}

	@Override
	public boolean update(String id, CarItem newT) {
		// Every column is overwritten with newT's values, nulls included. If newT has no id, _id
		// is rewritten to the current timestamp, so the row no longer matches the old id.
		ContentValues cv = itemToContentValues(newT);
		SQLiteDatabase db = getDatabaseToWrite();
		// The where clause matches the id passed in, not newT's id, so this call can also change a
		// car's id.
		int result = db.update(TBL_CAR, cv, COL_ID + "=?", new String[] { id });
		return result > 0;
	}

	public ArrayList<CarItem> queryAll() {	//query all the car item

		SQLiteDatabase db = getDatabaseToRead();
		// Sorts _id descending as text. For generated ids the fixed-width yyyy:MM:dd HH:mm:ss text
		// compares the same way as the time, so the newest car comes first. Ids set by callers
		// sort in plain string order.
		Cursor c = db.query(TBL_CAR, null, null, null, null, null, COL_ID + " DESC");
		// Sizing the list to the row count avoids regrowth while copying.
		ArrayList<CarItem> result = new ArrayList<CarItem>(c.getCount());
		while (c.moveToNext()) {
			CarItem item = new CarItem();

			// Columns are looked up by name, so the read order does not depend on the column order
			// in createTable.
			item.setCarId(c.getString(c.getColumnIndex(COL_ID)));

			item.setCarColor(c.getString(c.getColumnIndex(COL_COLOR)));
			item.setCarLicense(c.getString(c.getColumnIndex(COL_LICENSE)));
			item.setCarBrandId(c.getString(c.getColumnIndex(COL_BRAND_ID)));
			item.setCarBrandName(c.getString(c.getColumnIndex(COL_BRAND_NAME)));
			item.setCarBrandImageUrl(c.getString(c.getColumnIndex(COL_BRAND_IMAGE_URL)));
			item.setCarFactoryId(c.getString(c.getColumnIndex(COL_FAC_ID)));
			item.setCarFactoryName(c.getString(c.getColumnIndex(COL_FAC_NAME)));
			item.setCarSeriersId(c.getString(c.getColumnIndex(COL_SERIER_ID)));
			item.setCarSeriersName(c.getString(c.getColumnIndex(COL_SERIER_NAME)));
			item.setCarSeriersImageUrl(c.getString(c.getColumnIndex(COL_SERIER_IMAGE_URL)));
			item.setCarYearDesignId(c.getString(c.getColumnIndex(COL_YEAR_DESIGN_ID)));
			item.setCarYearDesignName(c.getString(c.getColumnIndex(COL_YEAR_DESIGN_NAME)));
			item.setCarStyleId(c.getString(c.getColumnIndex(COL_STYLE_ID)));
			item.setCarStyleName(c.getString(c.getColumnIndex(COL_STYLE_NAME)));
			item.setCarDisplaceId(c.getString(c.getColumnIndex(COL_DISPLACE_ID)));
			item.setCarDisplaceName(c.getString(c.getColumnIndex(COL_DISPLACE_NAME)));
			item.setCarVin(c.getString(c.getColumnIndex(COL_VIN)));
			item.setCarBuyTime(c.getString(c.getColumnIndex(COL_BUY_TIME)));
			item.setCarMileage(c.getString(c.getColumnIndex(COL_MILEAGE)));
			item.setCarRemark(c.getString(c.getColumnIndex(COL_REMARK)));
			item.setCarEngineNumber(c.getString(c.getColumnIndex(COL_ENGINE_NO)));
			item.setCarRegisterCode(c.getString(c.getColumnIndex(COL_REG_CODE)));
			item.setCarFrontWheelSize(c.getString(c.getColumnIndex(COL_FRONT_WHEEL_SIZE)));
			item.setCarRearWheelSize(c.getString(c.getColumnIndex(COL_REAR_WHELL_SIZE)));

			result.add(item);
		}
		// The cursor is closed once every row has been copied into a CarItem.
		c.close();
		return result;
	}

	
	@Override
	public CarItem queryById(String id) {
		// Lookup is left to BaseDBModel, which returns null for any id.
		return super.queryById(id);
	}

	@Override
	protected ContentValues itemToContentValues(CarItem t) {
                //if id null,replace to date(yyyy:MM:dd HH:mm:ss)
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
              
               
		ContentValues cv = new ContentValues();
		// The fallback id is the current local time to the second, so two id-less cars converted
		// in the same second get the same _id.
		cv.put(COL_ID, t.getCarId() == null ? format.format(new Date()) : t.getCarId());

		// Every other field is copied as is, and a null value is stored as SQL NULL.
		cv.put(COL_COLOR, t.getCarColor());
		cv.put(COL_LICENSE, t.getCarLicense());
		cv.put(COL_BRAND_ID, t.getCarBrandId());
		cv.put(COL_BRAND_NAME, t.getCarBrandName());
		cv.put(COL_BRAND_IMAGE_URL, t.getCarBrandImageUrl());
		cv.put(COL_FAC_ID, t.getCarFactoryId());
		cv.put(COL_FAC_NAME, t.getCarFactoryName());
		cv.put(COL_SERIER_ID, t.getCarSeriersId());
		cv.put(COL_SERIER_NAME, t.getCarSeriersName());
		cv.put(COL_SERIER_IMAGE_URL, t.getCarSeriersImageUrl());
		cv.put(COL_YEAR_DESIGN_ID, t.getCarYearDesignid());
		cv.put(COL_YEAR_DESIGN_NAME, t.getCarYearDesignName());
		cv.put(COL_STYLE_ID, t.getCarStyleId());
		cv.put(COL_STYLE_NAME, t.getCarStyleName());
		cv.put(COL_DISPLACE_ID, t.getCarDisplaceId());
		cv.put(COL_DISPLACE_NAME, t.getCarDisplaceName());
		cv.put(COL_VIN, t.getCarVin());
		cv.put(COL_BUY_TIME, t.getCarBuyTime());
		cv.put(COL_MILEAGE, t.getCarMileage());
		cv.put(COL_REMARK, t.getCarRemark());
		cv.put(COL_ENGINE_NO, t.getCarEngineNumber());
		cv.put(COL_REG_CODE, t.getCarRegisterCode());
		cv.put(COL_FRONT_WHEEL_SIZE, t.getCarFrontWheelSize());
		cv.put(COL_REAR_WHELL_SIZE, t.getCarRearWheelSize());

		return cv;
               
	}

}
