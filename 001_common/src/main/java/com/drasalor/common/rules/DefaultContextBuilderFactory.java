/*
 * Picks a context builder by the rule source's format: only "xml", in any letter case, yields an
 * XmlContextBuilder, and other formats return null.
 */
package com.drasalor.common.rules;

public class DefaultContextBuilderFactory extends AbstractContextBuilderFactory {

   public AbstractContextBuilder createContextBuilder(ContextID contextID) throws Exception {
      AbstractContextBuilder retval = null;

      if (contextID.getRuleSource().getFormat().equalsIgnoreCase("xml")) {
         // Each call builds a new parser factory, which loads its parser classes anew.
         DefaultRuleParserFactory factory = new DefaultRuleParserFactory();
         retval = new XmlContextBuilder(factory);

      }

      return retval;
   }

}
