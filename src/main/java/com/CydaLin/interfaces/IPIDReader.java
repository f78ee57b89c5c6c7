/*
 * PID service that also drives a reader over an OBDCommunicatorInterface, with start, stop, pause
 * and resume controls and a check on whether it is running.
 */
package com.CydaLin.interfaces;

import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.pid.PIDInfo;

import java.util.ArrayList;

public interface IPIDReader extends IPIDService
{
	@Override
	ArrayList<PIDInfo> GetAvaliableCommands();
	void StartReader(OBDCommunicatorInterface Com) throws OBDExceptionNeedServiceRestart;
	boolean IsServiceRunning();
	void StopService();
	void PauseService();
	void ResumeService();
}
