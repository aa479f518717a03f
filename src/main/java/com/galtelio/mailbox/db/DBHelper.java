/*
 * Opens BoxApp.db through SQLiteOpenHelper and exposes it as a static instance with two helpers
 * that run SQL strings. Tables are not created in onCreate. Instead, CheckDBStruct runs the CREATE
 * TABLE IF NOT EXISTS statements and then ALTER statements that add columns to tb_Mail, so it must
 * be called before the tables are used. Statements go through execSQL, which logs and swallows
 * failures.
 */
package com.galtelio.mailbox.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * Database Version 1
 */

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String CREATE_TBL_ORDER = "CREATE TABLE IF NOT EXISTS tb_Order" +
			" (fi_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			"fs_OrderID VARCHAR(32)," +
			"fi_Status INTEGER," +
			"fs_DeliverID VARCHAR(33)," +
			"fs_Phone VARCHAR(33)," +
			"fs_SmsCode VARCHAR(33)," +
			"fs_DeliverTime VARCHAR(33)," +
			"fs_PickUpTime VARCHAR(33)," +
			"fi_DeviceID VARCHAR(33)," +
			"fs_Name VARCHAR(100)," +
			"fi_BoxID VARCHAR(33)," +
			"fi_UnRead INTEGER" +
			")";

	private static final String CREATE_TBL_MAIL = "CREATE TABLE IF NOT EXISTS tb_Mail" +
			" (fi_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			"fi_Status INTEGER," +
			"fi_DeviceName VARCHAR(100)," +
			"fi_Phone VARCHAR(30)," +
			"fi_Time VARCHAR(30)," +
			"fi_TimeStamp VARCHAR(50)" +
			")";
			
	private static final String CREATE_TBL_NOTIFY = "CREATE TABLE IF NOT EXISTS tb_Notify" +
			" (fi_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			"fi_Phone VARCHAR(30)," +
			"fi_Data VARCHAR(1000)," +
			"fi_TimeStamp VARCHAR(50)" +
			")";	
	//Update Database
	private static final String UPDATE_TBL1 = "alter table tb_Mail add fi_DeviceID VARCHAR(33);";
	private static final String UPDATE_TBL2 = "alter table tb_Mail add fi_BoxID VARCHAR(33);";
	private static final String UPDATE_TBL3 = "alter table tb_Mail add fi_Type VARCHAR(1);";
	
	private static final String DB_NAME = "BoxApp.db";
	private static final int VERSION = 1;
	
	/**
	 * Set only by the single-argument constructor, so getInstance returns null until one has been
	 * built; each later construction through that path replaces it.
	 */
	static DBHelper instance = null;
	public static void SetInstance(DBHelper dbhelper){
		instance = dbhelper;
	}
	public static DBHelper getInstance(){
		return instance;
	}
	
	/**
	 * Reassigned to getWritableDatabase's result by rawQuery and execSQL, and closed by close().
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	public DBHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
		SetInstance(this);
	}
	
	@Override
	public void onCreate(SQLiteDatabase data) {
		try{
			db = data;
		}catch(Exception ex){}
	}
	
	/**
	 * The CREATE statements must run first because the ALTERs need tb_Mail to exist. Once the
	 * added columns exist, each ALTER fails, and execSQL logs the error and returns so the
	 * remaining statements still run.
	 */
	public void CheckDBStruct(){
		execSQL(CREATE_TBL_ORDER);
		execSQL(CREATE_TBL_MAIL);
		execSQL(CREATE_TBL_NOTIFY);
		execSQL(UPDATE_TBL1);
		execSQL(UPDATE_TBL2);
		execSQL(UPDATE_TBL3);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		System.out.println("update Database");
	}
	
	/**
	 * Runs the string with no bind arguments and returns null if the query throws, so callers must
	 * check for null; the caller owns the returned Cursor and must close it.
	 */
	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		try{
			db = this.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
		}catch(Exception ex){
			Log.i("execSQL", ex.getMessage());
		}
		return cursor;
	}
	
	public void execSQL(String sql){
		try{
			db = this.getWritableDatabase();
			db.execSQL(sql);
		}catch(Exception ex){
			Log.i("execSQL", ex.getMessage());
		}
	}
	
	@Override
	public void close(){
		try{
			if(db!=null)
				db.close();
		}catch(Exception ex){}
	}
}
