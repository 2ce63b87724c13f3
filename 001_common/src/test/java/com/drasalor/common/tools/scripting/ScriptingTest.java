/*
 * Compiles small scripts with CMParser and runs them with CMExecutor. Both are given a resolver
 * that knows only the variable price, with the value 12.5. Variables the script assigns are then
 * read back from the executor as strings.
 */
package com.drasalor.common.tools.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import org.junit.jupiter.api.Test;

/**
 * Scripts compiled by CMParser and run by CMExecutor, with variables from a resolver.
 */
class ScriptingTest {

   /**
    * Only "price" is accepted at compile time, so reading any other $(name) before it is assigned
    * fails compilation.
    */
   static final IVariableResolver RESOLVER = new IVariableResolver() {
      public boolean validVariable(String name) {
         return "price".equals(name);
      }

      public String getVariableValue(String name) {
         return "price".equals(name) ? "12.5" : null;
      }
   };

   static CMExecutor run(String script) throws ComoException {
      CMExecutor executor = new CMExecutor(null, RESOLVER);
      executor.execute(new CMParser(null, RESOLVER).compile(script));
      return executor;
   }

   @Test
   void compileAndExecute() throws Exception {
      // Traced: net is 12.5*2-1 = 24, stored without decimals. label joins "total " and 24 with &.
      // size is "big" since 24 > 20. substring from 0 to 5 gives "total". pot is 2^3+1 = 9, so ^
      // is a power. Adding 1 to "" gives "1".
      CMExecutor executor = run("$(net) = $(price) * 2 - 1;\n"
            + "$(label) = \"total \" & $(net);\n"
            + "$(size) = $(net) > 20 ? \"big\" : \"small\";\n"
            + "$(part) = substring($(label), 0, 5);\n"
            + "$(pot) = 2 ^ 3 + 1;\n"
            + "$(one) = \"\" + 1;\n");
      assertEquals("24", executor.getVariableValue("net"));
      assertEquals("total 24", executor.getVariableValue("label"));
      assertEquals("big", executor.getVariableValue("size"));
      assertEquals("total", executor.getVariableValue("part"));
      assertEquals("9", executor.getVariableValue("pot"));
      assertEquals("1", executor.getVariableValue("one"));

      // The resolver rejects $(unknown), which gives SCRIPTING_COMPILE_ERROR rather than a runtime
      // failure.
      ComoException compile = assertThrows(ComoException.class, () -> run("$(x) = $(unknown);"));
      assertEquals(ErrorType.SCRIPTING_COMPILE_ERROR, compile.getErrorType());
      // a non-boolean condition fails whether or not its last operand is an empty constant
      ComoException named = assertThrows(ComoException.class, () -> run("$(x) = \"maybe\" ? \"y\" : \"n\";"));
      assertTrue(named.getMessage().contains("Expression is not boolean"), named.getMessage());
      ComoException unnamed = assertThrows(ComoException.class, () -> run("$(x) = \"maybe\" ? \"y\" : \"\";"));
      assertTrue(unnamed.getMessage().contains("Expression is not boolean"), unnamed.getMessage());
   }
}
