/*
 * Uses one rule XML document, with two top-level ClassFieldTestRule rules on Locale facts, for
 * three tests: loading, editing, filtering and saving a RuleContext; converting it to DRL; and
 * evaluating Locale facts through the Drools evaluator. context builds a ContextID whose
 * RuleSource reads the given XML and writes into the given Writer, and load turns that into a
 * RuleContext through the default builder. Saving and reloading work because the same Writer
 * serves as output for the save and as the source text for the reload.
 */
package com.drasalor.common.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.rules.drools.DroolsConverterFactory;
import com.drasalor.common.rules.drools.DroolsEvaluatorFactory;
import com.drasalor.common.rules.eval.RuleEvaluator;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Rule XML to RuleContext and back, DRL conversion and evaluation through JSR-94 over Drools.
 */
class RulesTest {

   /**
    * german fires for language de and creates a RuleHit labelled german; its sub-rule swiss also
    * needs country CH; notFrance fires for any country other than FR. The shop properties A and B
    * are what the filter test selects on.
    */
   static final String XML = """
         <r:Rules xmlns:r="http://www.example.org/Rules">
           <Rule LagoRuleClass="com.drasalor.common.rules.ClassFieldTestRule" name="german">
             <Property name="shop" value="A"/>
             <Condition><ClassName>java.util.Locale</ClassName><FieldName>language</FieldName>
               <Operator>EQUALS</Operator><Value>de</Value></Condition>
             <Consequence><Create><ClassName>com.drasalor.common.rules.RuleHit</ClassName>
               <Arg><Type>java.lang.String</Type><Value>german</Value></Arg></Create></Consequence>
             <SubRule LagoRuleClass="com.drasalor.common.rules.ClassFieldTestRule" name="swiss">
               <Condition><ClassName>java.util.Locale</ClassName><FieldName>country</FieldName>
                 <Operator>EQUALS</Operator><Value>CH</Value></Condition>
               <Consequence><Create><ClassName>com.drasalor.common.rules.RuleHit</ClassName></Create></Consequence>
             </SubRule>
           </Rule>
           <Rule LagoRuleClass="com.drasalor.common.rules.ClassFieldTestRule" name="notFrance">
             <Property name="shop" value="B"/>
             <Condition><ClassName>java.util.Locale</ClassName><FieldName>country</FieldName>
               <Operator>NOT_EQUALS</Operator><Value>FR</Value></Condition>
             <Consequence><Create><ClassName>com.drasalor.common.rules.RuleHit</ClassName></Create></Consequence>
           </Rule>
         </r:Rules>
         """;

   /**
    * Each call gives a new ContextID named rules.test whose source hands out a fresh StringReader
    * over the XML on each request and sends saved output to out, which may be null when nothing is
    * saved.
    */
   static ContextID context(String xml, Writer out) {
      return new ContextID("rules.test") {
         @Override
         public RuleSource initRuleSource() {
            return new RuleSource() {
               public Reader getInputSource() { return new StringReader(xml); }
               public Writer getOutputSource() { return out; }
               public String getFormat() { return RuleSource.XML_FORMAT; }
            };
         }
      };
   }

   static RuleContext load(String xml, Writer out) throws Exception {
      ContextID id = context(xml, out);
      // The same id goes to createContextBuilder and to loadContext.
      return new DefaultContextBuilderFactory().createContextBuilder(id).loadContext(id);
   }

   @Test
   void loadEditFilterAndSave() throws Exception {
      StringWriter out = new StringWriter();
      RuleContext ctx = load(XML, out);
      // Only top-level rules are in the list; getRule still finds the sub-rule swiss by name, and
      // its parent is the german rule itself.
      assertEquals(2, ctx.getRuleList().size());
      ClassFieldTestRule german = (ClassFieldTestRule) ctx.getRule("german");
      assertEquals(OperatorEnum.EQUALS, german.getOperator());
      assertEquals("java.util.Locale", german.getFactClassName());
      // The first consequence argument is the Value german taken from the Arg element.
      assertEquals("german", german.getConsequenceFactArgs()[0].getValue());
      LagoRule swiss = ctx.getRule("swiss");
      assertSame(german, swiss.getParentRule());

      // an edited copy replaces the stored rule at its place; remove drops a top-level rule
      ClassFieldTestRule edited = new ClassFieldTestRule();
      // The fresh rule carries only the name notFrance, yet it replaces the stored rule at index
      // 1, so updateRule matches rules by name.
      edited.setName("notFrance");
      ctx.updateRule(edited);
      assertSame(edited, ctx.getRuleList().get(1));
      ctx.removeRule(edited);
      assertEquals(1, ctx.getRuleList().size());
      // Once the rule has been removed its name is unknown, and updateRule throws instead of
      // adding it back.
      assertThrows(Exception.class, () -> ctx.updateRule(edited));

      // only rules whose "shop" property is "B" pass the filter
      ContextID id = context(XML, out);
      // Building XmlContextBuilder directly allows a filter list to be passed; german, whose shop
      // is A, is left out of the loaded context.
      XmlContextBuilder filtered = new XmlContextBuilder(new DefaultRuleParserFactory(),
            new ArrayList<RuleFilter>(List.of(new PropertyBasedRuleFilter(List.of(new Property("shop", "B"))))));
      RuleContext onlyB = filtered.loadContext(id);
      assertEquals(1, onlyB.getRuleList().size());
      assertEquals("notFrance", onlyB.getRuleList().get(0).getName());

      // saving writes rule XML that loads back to the same rules
      new DefaultContextBuilderFactory().createContextBuilder(id).saveContext(load(XML, out));
      // The context saved just above was written into out through id's rule source; reading that
      // text back, with a null Writer since nothing is saved again, yields the same two rules.
      RuleContext again = load(out.toString(), null);
      assertEquals(2, again.getRuleList().size());
      // The sub-rule's compared value and the top rule's property both survive the round trip.
      assertEquals("CH", ((ClassFieldTestRule) again.getRule("swiss")).getValueToCompare());
      assertEquals("B", again.getRule("notFrance").getProperties().get(0).getValue());
   }

   @Test
   void convertToDrl() throws Exception {
      // The DRL uses the context name as its package and inserts one RuleHit per consequence,
      // passing the matched fact as FACT and adding the string argument only when the Create has
      // an Arg.
      String drl = new DroolsConverterFactory().createContextConverter().convert(load(XML, null));
      assertTrue(drl.contains("package rules.test"), drl);
      assertTrue(drl.contains("insert(new com.drasalor.common.rules.RuleHit(FACT,\"german\"));"), drl);
      assertTrue(drl.contains("insert(new com.drasalor.common.rules.RuleHit(FACT));"), drl);
   }

   @Test
   void evaluateFacts() throws Exception {
      RuleContext ctx = load(XML, null);
      RuleEvaluator evaluator = new DroolsEvaluatorFactory().getEvaluator(ctx.getContextID());
      // GERMANY matches german (language de) and notFrance (country DE), while swiss needs CH;
      // FRANCE matches nothing, so there are two hits, both about GERMANY.
      List<Object> results = evaluator.evaluate(ctx, new ArrayList<Object>(List.of(Locale.GERMANY, Locale.FRANCE)));
      assertEquals(2, results.size(), results.toString());
      List<String> labels = new ArrayList<String>();
      for (Object o : results) {
         RuleHit hit = (RuleHit) o;
         assertSame(Locale.GERMANY, hit.fact);
         labels.add(hit.label);
      }
      // The unlabelled hit comes from notFrance, whose Create has no Arg.
      assertTrue(labels.contains("german") && labels.contains(null), labels.toString());
      // FRANCE alone has language fr and country FR, so no rule fires.
      assertEquals(0, evaluator.evaluate(ctx, new ArrayList<Object>(List.of(Locale.FRANCE))).size());
      // compiled once by init, then used for several fact lists
      evaluator.init(ctx);
      // UK has language en and country GB, so only notFrance fires.
      assertEquals(1, evaluator.evaluateFacts(new ArrayList<Object>(List.of(Locale.UK))).size());
      assertEquals(0, evaluator.evaluateFacts(new ArrayList<Object>(List.of(Locale.FRANCE))).size());
   }
}
