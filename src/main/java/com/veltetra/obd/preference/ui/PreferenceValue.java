package com.veltetra.obd.preference.ui;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.Assert;

/**
 * Represents a specific <b>standard</b> preference setting based on a field
 * 
 * The given standard preferences has to implement methods of name:
 * <ul>
 * <li>Get[FieldName]String for reading the string representation of the value</li>
 * <li>Set[FieldName] for setting the value from its string representation</li>
 * </ul>
 * 
 * The "Get" method
 * <ol>
 * <li>have no input parameters
 * <li>return type has to be one of types:
 * 			<ol>
 * 				<li>primitive - only int is accepted
 * 				<li>other - here toString will be called
 * 			</ol>
 * </ol>
 */
class PreferenceValue
{
	private Object O = null;
	private Field F = null;
	
	public PreferenceValue(Object O, Field F)
	{
		this.O = O;
		this.F = F;
	}
	
	public String GetName()
	{
		return F.getName();
	}
	
	/**
	 * Reads Get<Field>String via reflection; on any reflection failure the error is printed and an
	 * empty string returned.
	 */
	public String GetCurrentValue()
	{
		String RtnVal = "";
		try
		{
			// Field MaxRPM maps to GetMaxRPMString; a field without such a getter yields an empty
			// value.
			String GetMethod = GetStdGetMethodName(F.getName());
			Method M = F.getDeclaringClass().getMethod(GetMethod);
			Class<?> RtnType = M.getReturnType();
			if (RtnType.isPrimitive())
			{
				if (RtnType.getName().equalsIgnoreCase("int") )
				{
					// A primitive int return value arrives boxed from invoke.
					int Rtn = ((Integer)M.invoke(O)).intValue();
					RtnVal = ""  + Rtn;
				}
				else
				{
					throw new InstantiationException();
				}
			}
			else
			{
				// return types without a default constructor are rejected here
				RtnType.newInstance();
				RtnVal = M.invoke(O).toString();
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		return RtnVal;
	}
	
	/**
	 * Calls Set<Field> with one parameter; int parameters are parsed with Integer.decode, so
	 * "0x10" sets 16.
	 */
	public void SetCurrentValue(String Val)
	{
		try
		{
			Method[]	Methods		= F.getDeclaringClass().getMethods();
			String SetMethod = GetStdSetMethodName(F.getName());
			@SuppressWarnings("unchecked")
			Method M = GetOneParamSetMethod(Methods, SetMethod);
				Class[] Params = M.getParameterTypes();
					if (Params[0].isPrimitive())
					{
						if (Params[0].getName().equalsIgnoreCase("int") )
						{
							// Text that is not a number throws NumberFormatException, which none
							// of the catches below handle.
							Integer I = Integer.decode(Val);
							M.invoke(O, I);
						}
						else
						{
							throw new InstantiationException();
						}
					}
					else
					{
						M.invoke(O, Val);
					}
			
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
	}

	private Method GetOneParamSetMethod(Method[] Methods, String Name)
	{
		for (int i=0; i<Methods.length; i++)
		{
			// This matches any method whose name is a prefix of the wanted name, so the first
			// one-parameter match in getMethods order wins.
			if (Name.startsWith(Methods[i].getName()))
			{
				Class[] Params = Methods[i].getParameterTypes();
				if (Params.length == 1)
				{
					return Methods[i];
				}
			}
		}
		// Fails the assertion when no single-parameter setter exists.
		Assert.assertTrue(false);
		return null;
	}
	
	private static String GetStdGetMethodName(String Name)
	{
		return "Get" + Name + "String";
	}

	private static String GetStdSetMethodName(String Name)
	{
		return "Set" + Name;
	}
	
}
