/*
 * PIDInfo for the onboard test results, whose byte replies GetOnBoardTestStatus decodes into an
 * OnboardTestStatus.
 */
package com.CydaLin.pid;

public class OnBoardTestStatusPIDInfo extends PIDInfo {
	
	public OnBoardTestStatusPIDInfo(int Mode, int Id, int DataLen,
			String Description_) {
		super(Mode, Id, DataLen, Description_,
				"Onboard test results this drive cycle",
				Float.MIN_VALUE, Float.MIN_VALUE, 1, 10);
	}
		
	public final OnboardTestStatus GetOnBoardTestStatus(byte[] Buf) {
		OnboardTestStatus Rtn = OnboardTestStatus.GetStatus(Buf);
		return Rtn;
	}
}
