/*
 * Static helpers that create objects, set fields, build typed arrays and read class and caller
 * names through reflection. Most reflection failures are caught and turned into a null or false
 * result instead of being thrown, so callers must check the return value. The String-based
 * creators resolve the class by name and hand it to the Class-based ones, which do the actual
 * construction.
 */
package com.drasalor.common.tools.misc;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;

public class Reflection {
	
	public static <T> T newInstance(String name) {
		try {
			// An unknown class name gives null; the unchecked cast means a wrong target type only
			// fails later, where the result is used.
			return newInstance((Class<T>) Class.forName(name));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static <T> T newInstance(String name, Object... args) {
		try {
			return newInstance((Class<T>) Class.forName(name), args);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static <T> T newInstance(Class<T> clazz) {
		try {
			// Needs an accessible no-argument constructor; otherwise the caught exceptions make
			// the result null.
			return clazz.newInstance();
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	public static <T> T newInstance(Class<T> clazz, Object... args) {
		// With no arguments, the no-argument path is used instead of a constructor search.
		if (args.length == 0)
			return newInstance(clazz);

		Constructor<T> c = null;
		try {
			// a public constructor that takes the arguments, a primitive through its box
			c = ConstructorUtils.getMatchingAccessibleConstructor(clazz, ClassUtils.toClass(args));
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}

		try {
			// A constructor that throws, or no matching constructor, both give null.
			return c == null ? null : c.newInstance(args);
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}

		return null;
	}

	public static boolean setField(Object obj, String field, Object value) {
		try {
			// getField finds only public fields, including inherited ones; a private field name
			// returns false.
			return setField(obj, obj.getClass().getField(field), value);
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
		return false;
	}

	public static boolean setField(Object obj, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(obj, value);

			return true;
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] newArray(Class<T> clazz, int length) {
		return (T[]) Array.newInstance(clazz, length);
	}

	public static String getCallingMethodName(int offset) {
		// Index 0 of this stack is this method, so an offset of 0 gives its direct caller at index
		// 1, and an offset of 1 gives that caller's caller.
		StackTraceElement[] stack = (new Exception()).getStackTrace();
		if (stack.length > offset + 1) {
			StackTraceElement caller = stack[offset+1];
			return caller.getClassName() + "#" + caller.getMethodName() + "()";
		}
		else
			return "";
	}

	/**
	 * Returns all enum values of the given Enum class.
	 * 
	 * @param enumClass
	 *            class of the enum, for which the values are returned
	 * @return the values
	 */
	public static <T> T[] getEnumValues(Class<T> enumClass) {
		List<Object> values = new ArrayList<Object>();
		// getFields returns only public fields, in no particular order, so the returned values
		// need not follow declaration order.
		for (Field field : enumClass.getFields()) {
			// only look at public, final, static fields
			// which belong to the enum itself. Also
			// of the type of the given enum.
			if (Modifier.isStatic(field.getModifiers())
					&& Modifier.isFinal(field.getModifiers())
					&& enumClass == field.getDeclaringClass()) {

				field.setAccessible(true);
				try {
					Object value = field.get(null);

					if (value != null && enumClass.isInstance(value))
						values.add(value);
				} catch (IllegalAccessException ex) {
					throw new AssertionError("Cannot access public field.");
				}
			}
		}

		// Passing an array of the exact size lets toArray fill it and return an array of the
		// enum's own type.
		return values.toArray(newArray(enumClass, values.size()));
	}
	
	public static String getUnqualifiedClassName(Object obj) {
   		String name = "null";
   		if(obj != null) {
   			name = obj.getClass().getName();
   			// For "java.util.ArrayList" this yields "ArrayList". A name with no dot gives index -1
   			// + 1 = 0, which keeps the whole name.
   			name = name.substring(name.lastIndexOf('.') + 1);
   		}

   		return name;
   	}

	private Reflection() {
		// private constructor for static utility class
	}

}
