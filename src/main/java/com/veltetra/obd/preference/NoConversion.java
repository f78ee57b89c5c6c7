package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

/**
 * 
 * UnitConversionがないもの用。そのまま使えばよいのでは・・・
 * 
 */
class NoConversion
    extends ConversionBase {

    public NoConversion(int inCatCode) {
        // The display unit depends on the category code alone and is taken once, at construction.
        DisplayUnit = OBDUnitFactory.GetUnitString(inCatCode);
    }
}
