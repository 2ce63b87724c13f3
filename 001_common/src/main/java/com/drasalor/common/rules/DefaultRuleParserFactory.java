/*
 * Maps rule class names to RuleParser instances. Two parallel arrays pair the i-th rule class name
 * with the i-th parser class name. The constructor loads and instantiates every parser by
 * reflection into a lookup table, and getParser looks parsers up by the rule class's canonical
 * name. If any parser class cannot be loaded or created, construction logs the failure and
 * rethrows, so no partly filled factory is returned.
 */
package com.drasalor.common.rules;

import com.drasalor.common.tools.logging.Logger;

import java.util.Hashtable;

public class DefaultRuleParserFactory
      implements RuleParserFactory {

   private static final String[] RULE_CLASS_ARRAY = new String[] {
         "com.drasalor.common.rules.ClassFieldTestRule",
         "com.drasalor.lago.app.dialogs.rule.createcomponents.model.ElementRule",
         "com.drasalor.lago.app.dialogs.rulesshopassignments.ShopAssignmentElementRule",
         "com.drasalor.lago.app.dialogs.rulesshopassignments.ShopAssignmentArticleRule",
         "com.drasalor.lago.app.dialogs.rule.createcomponents.model.LogoVariantRule"};

   /**
    * Must match RULE_CLASS_ARRAY in length and order. FieldTestRuleParser appears for three rule
    * classes, and each entry gets its own instance.
    */
   private static final String[] PARSER_CLASS_ARRAY = new String[] { "com.drasalor.common.rules.FieldTestRuleParser",
         "com.drasalor.lago.app.dialogs.rule.createcomponents.model.ElementRuleParser",
         "com.drasalor.common.rules.FieldTestRuleParser",
         "com.drasalor.common.rules.FieldTestRuleParser",
         "com.drasalor.lago.app.dialogs.rule.createcomponents.model.LogoVariantRuleParser"};

   private Hashtable<String, RuleParser<? extends LagoRule, ? extends Object>> parserLookUpTable = null;

   public DefaultRuleParserFactory()
         throws Exception {
      super();
      this.parserLookUpTable = new Hashtable<String, RuleParser<? extends LagoRule, ? extends Object>>();
      try {
         this.initLookUpTable();
      } catch (Exception e) {
         Exception exception = new Exception("Couldn't instantiate the DefaultRuleParserFactory!", e);
         Logger.APPLICATION.error(exception);
         throw exception;
      }
   }

   private void initLookUpTable()
         throws ClassNotFoundException, InstantiationException, IllegalAccessException {

      for (int i = 0; i < DefaultRuleParserFactory.RULE_CLASS_ARRAY.length; i++) {
         String ruleClass = DefaultRuleParserFactory.RULE_CLASS_ARRAY[i];
         String parserClassName = DefaultRuleParserFactory.PARSER_CLASS_ARRAY[i];
         Class<?> parserClass = Class.forName(parserClassName);
         // newInstance needs an accessible no-argument constructor on each parser class.
         this.parserLookUpTable.put(ruleClass, (RuleParser<? extends LagoRule, ?>) parserClass.newInstance());
      }

   }

   @Override
   public <R extends LagoRule, T> RuleParser<R, T> getParser(Class<T> ruleClass)
         throws Exception {
      RuleParser<R, T> retval = null;

      if (ruleClass == null) {
         throw new Exception("The ruleClass may not be NULL!");
      }
      // The key is the canonical name, compared with the strings in RULE_CLASS_ARRAY.
      String ruleClassName = ruleClass.getCanonicalName();
      retval = (RuleParser<R, T>) this.parserLookUpTable.get(ruleClassName);

      // An unregistered class raises an exception rather than returning null.
      if (retval == null) {
         throw new Exception("No RuleParser is registered for the class: " + ruleClassName);
      }

      return retval;
   }

}
