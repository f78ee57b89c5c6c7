/*
 * Holds one gauge placement (position, display type, PID and mode) and round-trips those four ints
 * through a semicolon-separated string. The Gauge reference is copied by the copy constructor but
 * never serialized.
 */
package com.veltetra.obd.preference;

import com.veltetra.gauge.Gauge;

import junit.framework.Assert;

public class DisplayItem
{
	public Gauge		G			= null;
	public int			PosIx		= -1;
	public int			DisplayType	= -1;
	public int			PID			= -1;
	public int			Mode		= -1;

	public DisplayItem()
	{

	}

	public DisplayItem(DisplayItem D)
	{
		G = D.G;
		PosIx = D.PosIx;
		DisplayType = D.DisplayType;
		PID = D.PID;
		Mode = D.Mode;
	}

	public String GetValues()
	{
		// PosIx 2, DisplayType 1, PID 12 and Mode 1 give "2;1;12;1", which InitFrom reads back.
		return PosIx + ";" + DisplayType + ";" + PID + ";" + Mode;
	}

	public void InitFrom(String S)
	{
		String[] Values = S.split(";");
		// Exactly four fields are required; Integer.decode also accepts 0x, # and leading-zero
		// octal forms and throws NumberFormatException on text.
		Assert.assertTrue(Values.length == 4);
		PosIx = Integer.decode(Values[0]);
		DisplayType = Integer.decode(Values[1]);
		PID = Integer.decode(Values[2]);
		Mode = Integer.decode(Values[3]);
	}

}
