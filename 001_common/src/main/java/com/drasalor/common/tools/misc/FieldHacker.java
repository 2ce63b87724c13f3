package com.drasalor.common.tools.misc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Class to hack around the access restorations for getting/setting content of private fields. This can be used from
 * classes which only want to handle some private or public-static fields of unknown objects.
 */
public class FieldHacker {

	/**
	 * Get the content of a field. This method tries to get the contents of the principally not accessible field via a
	 * hack, also if the field is protected or private.
	 *
	 * @param obj the Object in which the field has to be present
	 * @param fieldName the name of the field
	 * @return Object The object contained in the field
	 * @throws NoSuchFieldException A field with the given name is not present
	 * @throws IllegalAccessException Some security or Java-reason was never intended to change the value of the field
	 *             (this is a very bad case)
	 */
	public static Object getFieldContent(final Object obj, final String fieldName)
			throws NoSuchFieldException,
			IllegalAccessException {
		if (obj == null || fieldName == null) {
			throw new IllegalArgumentException("Parameters musn't be null.");
		}
		// Only fields declared in the object's own class are found, not inherited ones; any other
		// name throws NoSuchFieldException.
		Field field = obj.getClass().getDeclaredField(fieldName);
		Object fObj = null;
		if (field != null) {
			boolean isAccessible = field.isAccessible();
			// Access is opened only for the read, and the previous flag is restored afterwards.
			field.setAccessible(true);
			fObj = field.get(obj);
			field.setAccessible(isAccessible);
		}
		return fObj;
	}

	/**
	 * Set the content of a field. This method tries to set the contents of the principally not accessible field via a
	 * hack, also if the field is protected or private.
	 *
	 * @param obj the Object in which the field has to be present
	 * @param fieldName the name of the field
	 * @param value the new content of the field
	 * @throws NoSuchFieldException A field with the given name is not present
	 * @throws IllegalAccessException Some security or Java-reason was never intended to change the value of the field
	 *             (this is a very bad case)
	 */
	public static void setFieldContent(final Object obj, final String fieldName, final Object value)
			throws NoSuchFieldException, IllegalAccessException {
		if (obj == null || fieldName == null) {
			throw new IllegalArgumentException("Parameters musn't be null.");
		}
		Field field = obj.getClass().getDeclaredField(fieldName);
		if (field != null) {
			boolean isAccessible = field.isAccessible();
			field.setAccessible(true);
			// A value of the wrong type throws IllegalArgumentException; static final fields throw
			// IllegalAccessException even after setAccessible.
			field.set(obj, value);
			field.setAccessible(isAccessible);
		}
	}

	/**
	 * Analyze an object and list all fields with their corresponding contents.
	 *
	 * @param obj the object to be analyzed
	 * @param type only fields of some type (class) are useful for the purpose
	 * @return map of field names to field contents
	 * @throws IllegalAccessException the field cannot be accessed for some inevitable reason
	 */
	public static HashMap<String, Object> getAllFields(final Object obj,
			final Class<?> type) throws IllegalAccessException {
		// With a null type every regular field matches.
		HashMap<String, Object> fieldMap = new HashMap<>();
		if (obj == null) {
			throw new IllegalArgumentException("Object mustn't be null.");
		}
		// collect all fields in the class
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; fields != null && i < fields.length; i++) {
			// do not look on compiler-generated fields - they should not change and their type
			// is sometimes not compatible with the defined java types
			String fieldName = fields[i].getName();
			// Names containing '$' are treated as compiler-generated and skipped, e.g. this$0 in
			// inner classes.
			boolean isRegularField = fieldName.indexOf('$') < 0;
			boolean matches = false;
			if (isRegularField) {
				if (type == null) {
					matches = true;
				} else {
					// The declared type is checked first; failing that, the runtime value decides,
					// so an Object field holding a String matches String.class.
					if (type.isAssignableFrom(fields[i].getType())) {
						matches = true;
					} else {
						// Try to get content to decide whether it's useful.
						try {
							// A failed read here only means the field is left out of the map.
							Object content = getFieldContent(obj, fieldName);
							if (content != null && type.isAssignableFrom(content.getClass())) {
								matches = true;
							}
						} catch (Exception e) {
						} // this exception is not as bad as the others.
					}
				}
			} // if (isRegularField)
			if (matches) {
				boolean isAccessible = fields[i].isAccessible();
				fields[i].setAccessible(true);
				// Static fields are included too; they are read the same way through obj.
				Object field = fields[i].get(obj);
				fields[i].setAccessible(isAccessible);
				fieldMap.put(fields[i].getName(), field);
			}
		}
		return fieldMap;
	}

	/**
	 * Analyze an object and try to print it to a string builder. If the class declares a toString-method use it.
	 * Otherwise print the name and content of each non-static field declared in the class of the object into the
	 * string builder.
	 *
	 * @param obj the object to be analyzed
	 * @param cls currently not used
	 * @param append the StringBuilder object
	 * @throws IllegalAccessException error in getting field content from the object
	 */
	public static void toStringBuilder(final Object obj, final Class<?> cls, final StringBuilder append)
			throws IllegalAccessException {
		if (obj == null) {
			throw new IllegalArgumentException("Object mustn't be null.");
		}
		if (append == null) {
			throw new IllegalArgumentException("StringBuilder mustn't be null.");
		}
		Method toString = null;
		// first find out if toString is declared.
		try {
			// Only a toString declared directly in the object's class counts; an inherited one
			// leaves toString null and leads to the field dump.
			toString = obj.getClass().getDeclaredMethod("toString");
		} catch (Exception e) {
		}
		if (toString != null) {
			// ask object directly
			append.append(obj);
		} else {
			// collect all fields in the class
			Field[] fields = obj.getClass().getDeclaredFields();
			// The output starts with a newline, followed by one name=value line per instance
			// field.
			append.append("\nClass ").append(obj.getClass().getName());
			for (int i = 0; fields != null && i < fields.length; i++) {
				// skip static fields
				if (Modifier.isStatic(fields[i].getModifiers())) {
					continue;
				}
				// Access is opened and restored per field; a null value is printed as "null".
				boolean isAccessible = fields[i].isAccessible();
				fields[i].setAccessible(true);
				Object fObj = fields[i].get(obj);
				fields[i].setAccessible(isAccessible);
				append.append('\n').append(fields[i].getName()).append('=').append(fObj);
			}
		}
	}

	/**
	 * Analyze an object and return it as a string. If the class declares a toString-method use it. Otherwise print
	 * the name and content of each non-static field declared in the class of the object.
	 *
	 * see toStringBuilder(Object obj, Class cls, StringBuilder buf)
	 *
	 * @param obj the object to analyse
	 * @param cls currently not used
	 * @return the textual object representation
	 * @throws IllegalAccessException error in getting field content from the object
	 */
	public static String toString(final Object obj, final Class<?> cls) throws IllegalAccessException {
		StringBuilder buf = new StringBuilder();
		// cls is passed on, but toStringBuilder does not read it.
		toStringBuilder(obj, cls, buf);
		return buf.toString();
	}
}
