/*
 * Checked exception with no message or state, declared by PIDBatchCommand's constructor.
 */
package com.CydaLin.exceptions;

public class OBDNonValueCommandException extends Exception
{
	private static final long serialVersionUID = 2459416346674353427L;
}
