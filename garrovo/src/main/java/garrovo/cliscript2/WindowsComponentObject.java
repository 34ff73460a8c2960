package garrovo.cliscript2;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UniqueTag;

/**
 * <P>A ScriptableObject which proxies MS Windows Automation components</P>
 */
public class WindowsComponentObject extends ScriptableObject
{
	/**
	 * Rhino's defineClass needs a no-argument constructor. The dispatch is then set in
	 * jsConstructor.
	 */
	public WindowsComponentObject()
	{
	}

	private Dispatch dispatch = null;
	private Object undefined = Context.getUndefinedValue();
	private Object notfound = UniqueTag.NOT_FOUND;

	// c-style destructor
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Releases the COM reference when the wrapper is garbage collected.
		dispatch.safeRelease();
	}

	public WindowsComponentObject(Dispatch d)
	{
		dispatch = d;
	}

	// implement scripting constructor
	public void jsConstructor(Object ProgIDobj)
	{
		// Accepts an existing Dispatch, a Variant holding one, or anything else, whose toString()
		// is used as a ProgID to create the component.
		if (ProgIDobj instanceof Dispatch)
			dispatch = (Dispatch) ProgIDobj;
		else if (ProgIDobj instanceof Variant)
			dispatch = ((Variant) ProgIDobj).getDispatch();
		else
			dispatch = new Dispatch(ProgIDobj.toString());
	}

	/**
	 * <P>Returns a value for a property</P>
	 * 
	 * @param propertyName
	 * 		Name of the property to get
	 * @return
	 * 		The value of the property
	 */
	public Object jsFunction_get(String propertyName)
	{
		return Dispatch.get(dispatch, propertyName);
	}

	/**
	 * <P>Sets the value of a property</P>
	 * 
	 * @param propertyName
	 * 		The name of the property to set
	 * @param propertyValue
	 * 		The value to set the property to
	 */
	public void jsFunction_put(String propertyName, Object propertyValue)
	{
		Dispatch.put(dispatch, propertyName, new Variant(propertyValue));
	}

	/**
	 * <P>Calls a method on the component being wrapped by this object</P>
	 * <DIV>Remember: You must pass string arguments in then convert them to strings inline If
	 * "object" is a string such as "name" and you pass the scalar name, it will convert to an
	 * integer value. I.e. don't do this:</DIV>
	 * <PRE>
	 * var arg = "moduleName"; var A = ole_yec.invoke("getSingleRegistryValue", arg);
	 * </PRE>
	 * <DIV><STRONG>Instead, do this</STRONG></DIV><PRE> var A =
	 * ole_yec.call("getSingleRegistryValue", arg + ""); </PRE>
	 * <DIV>That way, it will pass the argument as a String).</DIV>
	 * 
	 * @param name
	 * 		The name of the method to call
	 * @param arg0
	 * 		Any parameter to pass to the function
	 * @param arg1
	 * 		Another parameter to pass to the function
	 * @param arg2
	 * 		Yet another parameter to pass to the function
	 * @param arg3
	 * 		And another
	 * @param arg4
	 * 		And another
	 * @param arg5
	 * 		And another
	 * @param arg6
	 * 		And another
	 * @param arg7
	 * 		And another
	 * @return
	 * 		The result of the method being called
	 */
	public Object jsFunction_call(String name, Object arg0, Object arg1,
			Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
			Object arg7)
	{
		// The argument list ends at the first argument that is undefined or NOT_FOUND. Any
		// arguments after that gap are dropped.
		if (arg0 != undefined && arg0 != notfound)
			if (arg1 != undefined && arg1 != notfound)
				if (arg2 != undefined && arg2 != notfound)
					if (arg3 != undefined && arg3 != notfound)
						if (arg4 != undefined && arg4 != notfound)
							if (arg5 != undefined && arg5 != notfound)
								if (arg6 != undefined && arg6 != notfound)
									if (arg7 != undefined && arg7 != notfound)
										return Dispatch.call(dispatch, name, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
									else
										return Dispatch.call(dispatch, name, arg0, arg1, arg2, arg3, arg4, arg5, arg6);
								else
									return Dispatch.call(dispatch, name, arg0, arg1, arg2, arg3, arg4, arg5);
							else
								return Dispatch.call(dispatch, name, arg0, arg1, arg2, arg3, arg4);
						else
							return Dispatch.call(dispatch, name, arg0, arg1, arg2, arg3);
					else
						return Dispatch.call(dispatch, name, arg0, arg1, arg2);
				else
					return Dispatch.call(dispatch, name, arg0, arg1);
			else
				return Dispatch.call(dispatch, name, arg0);
		else
			return Dispatch.call(dispatch, name);
	}

	/**
	 * <P>This version should be used for a the version of the call function that doesn't return any
	 * value</P>
	 * 
	 * @param name
	 * 		The name of the method to call
	 * @param arg0
	 * 		Any parameter to pass to the function
	 * @param arg1
	 * 		Another parameter to pass to the function
	 * @param arg2
	 * 		Yet another parameter to pass to the function
	 * @param arg3
	 * 		And another
	 * @param arg4
	 * 		And another
	 * @param arg5
	 * 		And another
	 * @param arg6
	 * 		And another
	 * @param arg7
	 * 		And another
	 */
	public void jsFunction_callSub(String name, Object arg0, Object arg1,
			Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
			Object arg7)
	{
		// Only undefined ends the list here, unlike jsFunction_call, which also stops at
		// NOT_FOUND.
		if (arg0 == undefined)
			Dispatch.callSub(dispatch, name);
		else if (arg1 == undefined)
			Dispatch.callSub(dispatch, name, arg0);
		else if (arg2 == undefined)
			Dispatch.callSub(dispatch, name, arg0, arg1);
		else if (arg3 == undefined)
			Dispatch.callSub(dispatch, name, arg0, arg1, arg2);
		else if (arg4 == undefined)
			Dispatch.callSub(dispatch, name, arg0, arg1, arg2, arg3);
		else if (arg5 == undefined)
			Dispatch.callSub(dispatch, name, arg0, arg1, arg2, arg3, arg4);
		else if (arg6 == undefined)
			Dispatch.callSub(dispatch, name, arg0, arg1, arg2, arg3, arg4, arg5);
		else if (arg7 == undefined)
			Dispatch.callSub(dispatch, name, arg0, arg1, arg2, arg3, arg4, arg5, arg6);
		else
			Dispatch.callSub(dispatch, name, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	/**
	 * <P>This version should be used for a simple method call that returns a value, like
	 * Now()</P>
	 * 
	 * @param name
	 * 		Name of the function to call
	 * @param oArg
	 * 		The argument to pass to the function
	 * @return
	 * 		The return value of the function call
	 */
	public Object jsFunction_invokeGet(String name, Object oArg)
	{
		// Invokes with Dispatch.Get and one argument, or none when oArg is undefined.
		Object[] args = (oArg == undefined || oArg == notfound) ? new Object[0] : new Object[] { oArg };
		return Dispatch.invoke(dispatch, name, Dispatch.Get, args, new int[1]);
	}

	// implement scripting invoke
	/**
	 * <P>Invokes a function</P>
	 * 
	 * @param name
	 * 		Name of the function to call
	 * @param x
	 * 		Any parameter to pass to the function, or a NativeArray of numerous parameters you
	 * 		would like to pass to the function
	 * @return
	 * 		The return value of the function call
	 */
	public Object jsFunction_invoke(String name, Object x)
	{
		// Array elements past the length read as NOT_FOUND, which jsFunction_call treats as the
		// end of the list. Elements beyond index 7 are ignored.
		if (x instanceof NativeArray)
		{
			NativeArray a = (NativeArray) x;
			return jsFunction_call(name, a.get(0, this), a.get(1, this), a.get(2, this),
					a.get(3, this), a.get(4, this), a.get(5, this), a.get(6, this), a.get(7, this));
		}
		else
		{
			return jsFunction_call(name, x, undefined, undefined, undefined, undefined, undefined,
					undefined, undefined);
		}
	}

	// implement scripting className
	/**
	 * <P>A generic function to determine the name of the class this object is an implementation of
	 * </P>
	 * 
	 * @return
	 * 		The constant script class name of this object
	 */
	public String getClassName()
	{
		// Rhino uses this as the script-visible constructor name, so scripts create the object
		// with new WindowsComponent(...).
		return "WindowsComponent";
	}
}
