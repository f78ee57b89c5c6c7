/*
 * Holds one shared SQLiteAssetHelper for the Errorcodes.db database and looks up error-code rows
 * by code. Create must run once before Instance, because Instance returns null until then. Lookups
 * turn one or many codes into SQL through QueryFactory and return the raw Cursor, which the caller
 * must close.
 */
package com.CydaLin.database;

import android.content.Context;
import android.database.Cursor;

import com.zenlenix.interfaces.ISingleton;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class OBDDatabase extends SQLiteAssetHelper implements ISingleton
{
	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "Errorcodes.db";
	
	//The one and only :-)
	private static OBDDatabase theDatabase = null;
	//Creation locker
	private static final Object Lock = new Object();
	
	//Private constructor for singleton pattern
	private OBDDatabase(Context Ctxt)
	{
		// The application context is used so the lasting singleton does not keep a shorter-lived
		// context such as an Activity alive.
		super(Ctxt.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static void Create(Context Ctxt)
	{
		synchronized (Lock) {
			// The check runs under Lock, so concurrent or repeated Create calls build at most one
			// instance, and later calls do nothing.
			if(theDatabase == null)
			{
				theDatabase = new OBDDatabase(Ctxt);
			}
		}
	}
	
	public final static OBDDatabase Instance()
	{
		return theDatabase;
	}
	
	public Cursor GetErrorCode(String ErrorCode)
	{
		// A single code is wrapped in a one-item list so both overloads share the same query path.
		ArrayList<String> Codes = new ArrayList<String>();
		Codes.add(ErrorCode);
		
		return GetErrorCode(Codes);
	}
	
	public Cursor GetErrorCode(ArrayList<String> ErrorCodes)
	{
		return DoGetErrorCodes(ErrorCodes);
	}
	
	
	private Cursor DoGetErrorCodes(ArrayList<String> ErrorCodes)
	{
		getReadableDatabase();
		String Sql = QueryFactory.SelectErrorCodes(ErrorCodes);
		return PerformQuery(Sql);
	}
	
	
	private Cursor PerformQuery(String Sql) {
		
		return getReadableDatabase().rawQuery(Sql, null);
	} 	
}
