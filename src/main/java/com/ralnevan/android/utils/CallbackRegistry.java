/*
 * Hands out increasing integer request ids for callbacks and stores them in a map keyed by the
 * id's decimal string. Callers register once, keep the returned int, and later look up or remove
 * with its string form. One lazily made instance is shared, and all three methods synchronize on
 * it.
 */
package com.ralnevan.android.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of callbacks, keyed by request id.
 */
public class CallbackRegistry
{
	/**
	 * volatile so the double-checked creation below publishes a fully built instance to other
	 * threads.
	 */
	private static volatile CallbackRegistry instance = null;
	private CallbackRegistry()
	{
	}

	/**
	 * Lazily creates one shared instance, with a second null check made while holding the class
	 * object's lock. If the class lookup throws, the error is printed and the result may be null.
	 */
	public static CallbackRegistry getInstance()
	{
		if (instance == null)
		{
			// lock on the class object, looked up by name
			try
			{
				Class<?> classVar = Class.forName("com.ralnevan.android.utils.CallbackRegistry");
				synchronized(classVar)
				{
					// The second check under the lock stops two threads that both saw null from
					// each making an instance.
					if(instance == null)
					{
						instance = new CallbackRegistry();
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		return instance;
	}

	/**
	 * The last id handed out; 0 means none yet.
	 */
	private int lastId = 0;
	private Map<String, Object> callbacks = Collections.synchronizedMap(new HashMap<String, Object>());

	public final synchronized int register(Object callback)
	{
		
		// Ids start at 1 and increase with each registration. After Integer.MAX_VALUE
		// registrations they wrap to negative values.
		lastId++;
		
		// The key is the decimal string: if register returns 3, get("3") finds the callback, while
		// "03" does not.
		callbacks.put(Integer.toString(lastId), callback);
		return lastId;
	}

	/**
	 * Returns the removed callback, or null if the id is unknown or was already removed.
	 */
	public final synchronized Object unregister(String requestId)
	{
		return callbacks.remove(requestId);
	}

	/**
	 * get the callback by request id
	 * 
	 * @param requestId
	 * @return the callback, or null
	 */
	public final synchronized Object get(String requestId)
	{
		
		return callbacks.get(requestId);
	}

}
