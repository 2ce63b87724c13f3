package com.drasalor.common.tools.annotations;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class ConfigurableUIIHelper {


  // Static methods annotated with ConfigurableUII that are not marked as ignored
  private final static Predicate<Method> predicate = f -> {

      f.setAccessible(true);
      return Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(ConfigurableUII.class) && !f.getAnnotation(ConfigurableUII.class).ignore();
    };

  /**
   * @param classes classes to look in for static methods
   * @return a list of Method, to be invoked with "null" as object, as they are static.
   */
  public static List<Method> getStaticMethods(Collection<Class> classes) {
    // Order follows the given classes, and a class listed twice yields its methods twice.
    List<Method> result = new ArrayList<>();
    for (Class c : classes) {
      result.addAll(checkClass(c, predicate));
    }
    return result;
  }

  private static List<Method> checkClass(Class c, Predicate<Method> predicate) {
    List<Method> result = new ArrayList<>();
    // getMethods returns only public methods, inherited ones included.
    for (Method method : c.getMethods()) {
      if (predicate.test(method)) {
        result.add(method);
      }
    }

    return result;
  }
}
