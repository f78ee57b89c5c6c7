package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

/**
 * 
 * UnitConversionがないもの用。そのまま使えばよいのでは・・・
 * 
 */
class NoConversion
    extends ConversionBase {

    public NoConversion(int Unit) {
        // The display unit depends on the PID unit alone and is taken once, at construction.
        DisplayUnit = OBDUnitFactory.GetUnitString(Unit);
    }
}
