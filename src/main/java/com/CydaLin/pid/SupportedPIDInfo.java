/*
 * Describes a supported-PIDs command and pulls four data bytes out of an ASCII reply laid out as
 * two-hex-digit groups, each followed by a space.
 */
package com.CydaLin.pid;

import com.CydaLin.OBDFastStringFormatter;

import junit.framework.Assert;

public class SupportedPIDInfo extends PIDInfo
{
    public SupportedPIDInfo(final int Mode, final int Id, final int DataLen, final String Description_)
    {
        super(Mode, Id, DataLen, Description_, Description_, Float.MIN_VALUE, Float.MIN_VALUE, 1, 7);
    }

    public final byte[] GetSupportedPIDS(byte[] Buf)
    {
        String P = new String(Buf,0,20);
        Assert.assertTrue(Buf[2]==' ' && Buf[5]==' ' && Buf[8]==' ' &&Buf[11]==' '  &&Buf[14]==' ');
        byte[] Rtn = new byte[4];
        for (int i = 0; i < Rtn.length; i++)
        {
            // Reads the groups at offsets 6, 9, 12 and 15, skipping the first two groups.
            Rtn[i] = (byte)OBDFastStringFormatter.HexByteToInt(Buf,(i*3)+6);
        }
         return Rtn;
    }
}
