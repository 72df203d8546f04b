/*
 * Gives IDBModel implementations default results of 0, false or null, and hands subclasses a
 * writable or readable database from the shared CXDDatabaseHelper singleton, which must already be
 * initialized.
 */
package com.ralvario.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDBModel<T> implements IDBModel<T> {

	@Override
	public long add(T t) {
		return 0;
	}

	@Override
	public boolean remove(T t) {
		return false;
	}

	@Override
	public boolean remove(String id) {
		return false;
	}

	@Override
	public boolean update(String id, T newT) {
		return false;
	}

	@Override
	public List<T> queryAll() {
		return null;
	}

	@Override
	public T queryById(String id) {
		return null;
	}

	/**
	 * Each subclass maps one item to its table's column values here.
	 */
	protected abstract ContentValues itemToContentValues(T t);

	public SQLiteDatabase getDatabaseToWrite(){
		return CXDDatabaseHelper.getInstance().getWritableDatabase();
	}
	
	public SQLiteDatabase getDatabaseToRead(){
		return CXDDatabaseHelper.getInstance().getReadableDatabase();
	}
	
}
