package com.zenlenix.useful;

import com.zenlenix.interfaces.ISingleton;

//
// DebugSetting - a singleton used to communicate the state of the App.  
//
public class DebugSetting implements ISingleton {
/**
 * Built eagerly, so Instance is never null.
 */
private static DebugSetting theSetting = new DebugSetting();

private boolean Debugging = false;

private DebugSetting() {
	
}

public static DebugSetting Instance() {
	return theSetting;
}

public void SetDebugMode(boolean Set) {
	Debugging = Set;
}

public boolean IsDebugMode() {
	return Debugging;
}


}
