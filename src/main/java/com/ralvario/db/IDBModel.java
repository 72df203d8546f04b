package com.ralvario.db;

import java.util.List;

/**
 * A true result from remove or update means at least one row changed. An id matching several rows
 * changes them all.
 */
public interface IDBModel<T> {

	/**
	 * add a bean to dataBase
	 * 
	 * @param t
	 * @return the row id of the new bean
	 */
	long add(T t);

	/**
	 * remove a bean from dataBase
	 * 
	 * @param t
	 * @return true if remove success
	 */
	boolean remove(T t);

	/**
	 * remove a bean from dataBase by id
	 * 
	 * @param id
	 * @return true if remove success
	 */
	boolean remove(String id);

	/**
	 * update a bean from dataBase by id
	 * 
	 * @param id
	 * @param newT
	 * @return true if update success
	 */
	boolean update(String id, T newT);

	/**
	 * 
	 * @return all the beans in the DataBase
	 */
	List<T> queryAll();

	/**
	 * 
	 * @param id
	 * @return the bean found by the given id
	 */
	T queryById(String id);

}
