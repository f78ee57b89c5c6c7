/*
 * Holds SQL keyword constants and builds a WHERE ... IN clause from a column name and a list of
 * string values, for subclasses to use.
 */
package com.zenlenix.sql;

import java.util.ArrayList;

public class SQLFactoryBase {
	//
	// Common SQL keywords
	//
	public static final String STAR = "*";
	public static final String SELECT = "SELECT";
	public static final String FROM = "FROM";
	public static final String WHERE = "WHERE";
	public static final String IN = "IN";
	
	/**
	 * For example, column id with values a and O'B gives WHERE id IN ('a','O''B'), and an empty
	 * list gives WHERE id IN ().
	 */
	protected static String WhereIn_snippet(String ColName, ArrayList<String> Matches) {
		String MatchList = "";
		String Sep = "";
		
		for (String S : Matches) {
			// Quotes inside a value are doubled so the literal stays closed
			MatchList = MatchList + String.format("%s'%s'", Sep, String.valueOf(S).replace("'", "''"));
			Sep = ",";
		}
		
		String TableSnippet = String.format("%s %s %s (%s)", WHERE, ColName, IN, MatchList);
		return TableSnippet;
	}



}
