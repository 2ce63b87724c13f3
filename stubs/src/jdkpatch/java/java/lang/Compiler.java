/*
 * Stand-in for java.lang.Compiler, removed from the JDK in Java 21. MVEL 2.0 (used by Drools
 * 5.1.1) names the class when it starts, so Drools cannot run without it. It is compiled into
 * stubs/target/jdkpatch and added to the JDK with
 *    --patch-module java.base=stubs/target/jdkpatch
 * Like the JDK's last version, it compiles nothing.
 */
package java.lang;

/**
 * The JDK's old no-op JIT control class.
 */
public final class Compiler {

   private Compiler() {
   }

   public static boolean compileClass(Class<?> clazz) {
      return false;
   }

   public static boolean compileClasses(String string) {
      return false;
   }

   public static Object command(Object any) {
      return null;
   }

   public static void enable() {
   }

   public static void disable() {
   }
}
