/*
 * Builds the SQL text "SELECT * FROM ErrorCodes" followed by the clause that the inherited
 * WhereIn_snippet produces for the Code column and the given list of codes.
 */
package com.CydaLin.database;

import com.zenlenix.sql.SQLFactoryBase;

import java.util.ArrayList;

class QueryFactory extends SQLFactoryBase
{
	//Table
	public static final String TABLE_ERORRCODES = "ErrorCodes";
	
	//Field
	public static final String FIELD_CODE = "Code";


	
	public static String SelectErrorCodes(ArrayList<String> ErrorCodes){
		String Sql = String.format("%s %s %s %s %s", 
								   "SELECT", 
								   "*", 
								   "FROM", 
								   TABLE_ERORRCODES, 
								   WhereIn_snippet(FIELD_CODE, ErrorCodes));

		return Sql;
	}
}
