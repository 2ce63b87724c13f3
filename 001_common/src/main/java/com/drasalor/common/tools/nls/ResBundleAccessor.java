package com.drasalor.common.tools.nls;

import com.drasalor.common.tools.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accessor for bundle keys<br>
 * <br>
 * You can either extend this class and use reflection in order to retrieve your
 * keys<br>
 * or you can create subclasses of {@link com.drasalor.common.tools.nls.ResBundleAccessor} in order to
 * access your keys.
 */
public abstract class ResBundleAccessor {

  /**
   * Retrieve keys from implementing class
   */
  public final ResKeyEnum[] getResKeys() {
    // Order follows getDeclaredFields, which has no specified order.
    List keyList = getKeyList();
    ResKeyEnum[] keys = (ResKeyEnum[]) keyList.toArray(new ResKeyEnum[keyList.size()]);
    return keys;
  }

  public final Iterator resKeyIterator() {
    return getKeyList().iterator();
  }

  public final List getKeyList() {
    List valueList = new ArrayList();
    Class[] classes = getClass().getDeclaredClasses();
    // Keys are found only if the runtime class declares exactly one nested class and it is a
    // ResKeyEnum; otherwise the list is empty.
    if ((classes.length == 1) && ResKeyEnum.class.isAssignableFrom(classes[0])) {
      Class keysEnumClass = classes[0];
      Field[] fields = keysEnumClass.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        Field field = fields[i];
        boolean isEnumValue;
        int modifiers = field.getModifiers();

        // Skips fields not typed as ResKeyEnum, such as helper fields of the key class.
        if (!ResKeyEnum.class.isAssignableFrom(field.getType())) {
          continue;
        }

        // Only public static final fields count as key constants.
        isEnumValue = Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers);

        if (isEnumValue) {
          try {
            // Static fields need no receiver; access failures are logged and the field is skipped.
            valueList.add(field.get(null));
          } catch (Exception e) {
            Logger.APPLICATION.error(e.getMessage());
          }
        }
      }
    }
    // A new list is built on every call.
    return valueList;
  }

  /**
   * Retrieve name of resource bundle
   *
   * @return bundle name
   */
  public abstract String getBundleName();
}
