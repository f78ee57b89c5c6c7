/*
 * Supplies a list of PIDInfo entries for the commands on offer.
 */
package com.CydaLin.interfaces;

import com.CydaLin.pid.PIDInfo;

import java.util.ArrayList;

public interface IPIDCommands
{
	ArrayList<PIDInfo> GetAvaliableCommands();
}
