/*
 * Converts ClassFieldTestRule objects to and from the JAXB ClassFieldRule XML form. convertRule
 * builds the condition, one consequence holding one create operation with its arguments, the
 * properties and, recursively, the sub-rules. parseObject does the reverse: it instantiates the
 * rule class named in the XML and reads back the same parts. Operators are translated between
 * OperatorEnum and the XML Operator enum for four values only. The rule class name written by
 * convertRule is the one parseObject later loads, so the pair can carry a rule tree through XML,
 * with property values coming back as strings.
 */
package com.drasalor.common.rules;

import com.drasalor.common.rules.repr.xml.Arg;
import com.drasalor.common.rules.repr.xml.ClassFieldRule;
import com.drasalor.common.rules.repr.xml.ClassFiledCondition;
import com.drasalor.common.rules.repr.xml.ClassFiledConsequence;
import com.drasalor.common.rules.repr.xml.CreateOperation;
import com.drasalor.common.rules.repr.xml.ObjectFactory;
import com.drasalor.common.rules.repr.xml.Operator;
import com.drasalor.common.tools.logging.Logger;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldTestRuleParser implements
      RuleParser<ClassFieldTestRule, com.drasalor.common.rules.repr.xml.ClassFieldRule> {

   @Override
   public com.drasalor.common.rules.repr.xml.ClassFieldRule convertRule(ClassFieldTestRule rule) throws com.drasalor.common.rules.RuleParserException {
      com.drasalor.common.rules.repr.xml.ClassFieldRule retval = null;
      try {
         ObjectFactory objectFactory = new ObjectFactory();
         retval = objectFactory.createClassFieldRule();
         // getName gives the binary class name, which Class.forName in createLagoRuleInstance
         // accepts, so subclasses are recreated as their own class.
         retval.setLagoRuleClass(rule.getClass().getName());
         retval.setName(rule.getName());
         ClassFiledCondition classFiledCondition = convertCondition(rule, objectFactory);
         ClassFiledConsequence classFiledConsequence = convertConsequence(rule, objectFactory);
         retval.setCondition(classFiledCondition);
         retval.getConsequence().add(classFiledConsequence);
         List<com.drasalor.common.rules.repr.xml.Property> convertedProperties = convertProperties(rule, objectFactory);
         retval.getProperty().addAll(convertedProperties);
         // Each sub-rule is cast to ClassFieldTestRule and converted by this same method, so every
         // rule in the tree must be of that type; a ClassCastException is not caught here.
         List<LagoRule> subRuleList = rule.getSubRuleList();
         for (Iterator iterator = subRuleList.iterator(); iterator.hasNext();) {
            LagoRule lagoRule = (LagoRule) iterator.next();
            ClassFieldRule subRule = convertRule((ClassFieldTestRule) lagoRule);
            retval.getSubRule().add(subRule);
         }
      } catch (JAXBException e) {
         throw new com.drasalor.common.rules.RuleParserException("Couldn't parse rule " + rule, e);
      }
      return retval;
   }

   private List<com.drasalor.common.rules.repr.xml.Property> convertProperties(ClassFieldTestRule rule,
         ObjectFactory objectFactory) throws JAXBException {
      List<com.drasalor.common.rules.repr.xml.Property> retval = new ArrayList<com.drasalor.common.rules.repr.xml.Property>();
      // Every property value must be non-null because toString is called on it, and values are
      // written as text.
      List<Property> propertieKeys = rule.getProperties();
      Iterator<Property> iterator = propertieKeys.iterator();

      while (iterator.hasNext()) {
         Property prop = iterator.next();
         com.drasalor.common.rules.repr.xml.Property property = objectFactory.createProperty();
         property.setName(prop.getKey());
         property.setValue(prop.getValue().toString());
         retval.add(property);
      }
      return retval;
   }

   @SuppressWarnings("unchecked")
   private ClassFiledConsequence convertConsequence(ClassFieldTestRule rule, ObjectFactory objectFactory)
         throws JAXBException {
      ClassFiledConsequence classFiledConsequence = objectFactory.createClassFiledConsequence();
      CreateOperation createOperation = objectFactory.createCreateOperation();
      // Only one create operation is written, so the consequence carries a single class name and
      // its arguments.
      createOperation.setClassName(rule.getConsequenceFactClassName());
      List<Arg> argsList = convertArgList(rule.getConsequenceFactArgs(), objectFactory);
      for (Iterator iterator = argsList.iterator(); iterator.hasNext();) {
         Arg arg = (Arg) iterator.next();
         createOperation.getArg().add(arg);
      }
      classFiledConsequence.getCreate().add(createOperation);
      return classFiledConsequence;
   }

   private ClassFiledCondition convertCondition(ClassFieldTestRule rule, ObjectFactory objectFactory)
         throws JAXBException {
      ClassFiledCondition classFiledCondition = objectFactory.createClassFiledCondition();
      classFiledCondition.setClassName(rule.getFactClassName());
      classFiledCondition.setFieldName(rule.getFieldName());
      // The XML operator is looked up by the OperatorEnum constant's name, so the matching XML
      // value must carry the same text. A null operator fails at name().
      classFiledCondition.setOperator(Operator.fromValue(rule.getOperator().name()));
      classFiledCondition.setValue(rule.getValueToCompare());
      return classFiledCondition;
   }

   @SuppressWarnings("unchecked")
   private List<Arg> convertArgList(Argument[] consequenceFactArgs, ObjectFactory objectFactory) throws JAXBException {
      List<Arg> retval = new ArrayList<Arg>();

      // A null or empty array yields an empty list, so the create operation gets no args.
      if ((consequenceFactArgs != null) && (consequenceFactArgs.length > 0)) {
         for (int i = 0; i < consequenceFactArgs.length; i++) {
            Argument argument = consequenceFactArgs[i];
            Arg arg = objectFactory.createArg();
            // Class.getName is written so that convertArgs can load the type back with
            // Class.forName.
            arg.setType(argument.getType().getName());
            arg.setValue(argument.getValue());
            // CONTAINS and NOT_CONTAINS have no XML counterpart and make toReprOperatorEnum throw.
            arg.setOperator(toReprOperatorEnum(argument.getOperator()));
            retval.add(arg);
         }
      }

      return retval;
   }

   @SuppressWarnings("unchecked")
   @Override
   public ClassFieldTestRule parseObject(ClassFieldRule representation) throws RuleParserException {
      // Top-level rules get no parent.
      return this.parseObject(representation, null);
   }

   @SuppressWarnings("unchecked")
   public ClassFieldTestRule parseObject(ClassFieldRule representation, ClassFieldTestRule parentRule)
         throws RuleParserException {
      ClassFieldTestRule retval = null;

      ClassFieldRule classFieldRule = representation;
      ClassFiledCondition classFiledCondition = classFieldRule.getCondition();
      List<ClassFiledConsequence> consequence = classFieldRule.getConsequence();
      // Only the first consequence and its first create operation are read; empty lists make
      // get(0) throw IndexOutOfBoundsException.
      ClassFiledConsequence classFiledConsequence = consequence.get(0);

      List<CreateOperation> create = classFiledConsequence.getCreate();
      CreateOperation createOperation = create.get(0);

      // The instance comes from the class named in the XML, falling back to ClassFieldTestRule,
      // and the remaining fields are then set on it.
      retval = this.createLagoRuleInstance(classFieldRule);
      retval.setName(classFieldRule.getName());
      retval.setFactClassName(classFiledCondition.getClassName());
      retval.setFieldName(classFiledCondition.getFieldName());

      retval.setOperator(toLagoOperatorEnum(classFiledCondition.getOperator()));
      retval.setValueToCompare(classFiledCondition.getValue());
      retval.setConsequenceFactClassName(createOperation.getClassName());
      retval.setConsequenceFactArgs(convertArgs(createOperation.getArg()));
      // Sub-rules are parsed with this rule as their parent, so the parent links point up the
      // tree.
      retval.setSubRuleList(this.createSubRuleList(classFieldRule.getSubRule(), retval));
      this.convertProperties(retval, classFieldRule.getProperty());
      // Set last; the parent passed in is null for the root.
      retval.setParentRule(parentRule);
      return retval;
   }

   private void convertProperties(ClassFieldTestRule retval,
         List<com.drasalor.common.rules.repr.xml.Property> propertyList) {
      // Values arrive as strings from the XML, so typed property values come back as their
      // toString text.
      for (Iterator<com.drasalor.common.rules.repr.xml.Property> iterator = propertyList.iterator(); iterator.hasNext();) {
         com.drasalor.common.rules.repr.xml.Property property = iterator.next();
         retval.setProperty(property.getName(), property.getValue());
      }

   }

   private List<LagoRule> createSubRuleList(List<ClassFieldRule> subRuleList, ClassFieldTestRule parentRule)
         throws RuleParserException {
      List<LagoRule> retval = new ArrayList<LagoRule>();
      for (Iterator<ClassFieldRule> iterator = subRuleList.iterator(); iterator.hasNext();) {
         ClassFieldRule lagoRule = iterator.next();
         ClassFieldTestRule classFieldTestRule = this.parseObject(lagoRule, parentRule);
         retval.add(classFieldTestRule);
      }

      return retval;
   }

   @SuppressWarnings("unchecked")
   private ClassFieldTestRule createLagoRuleInstance(ClassFieldRule classFieldRule) {
      // This default is kept when loading or instantiating the named class fails, or when the
      // class is not a ClassFieldTestRule, since the cast's ClassCastException is caught as well.
      ClassFieldTestRule retval = new ClassFieldTestRule(null, null);
      String lagoRuleClass = classFieldRule.getLagoRuleClass();
      try {
         Class<?> realRuleClass = Class.forName(lagoRuleClass);
         // newInstance calls the class's no-argument constructor; this parser never sets the
         // context ID.
         retval = (ClassFieldTestRule) realRuleClass.newInstance();
      } catch (Exception e) {
         Logger.APPLICATION.error("Couldn't intantiate a LagoRule of class: " + lagoRuleClass +
               ". Returning an instance of ClassFieldTestRule instead!!!!", e);

      }
      return retval;
   }

   private Argument[] convertArgs(List<Arg> argsList) throws RuleParserException {
      Argument[] retval = null;
      List<Argument> tempList = new ArrayList<Argument>();
      try {
         // A missing XML operator leaves operatorEnum null, and it then becomes EQUALS, the same
         // default Argument uses.
         for (Iterator<Arg> iterator = argsList.iterator(); iterator.hasNext();) {
            Arg object = iterator.next();
            Operator operator = object.getOperator();
            OperatorEnum operatorEnum = null;
            if (operator != null) {
               operatorEnum = toLagoOperatorEnum(operator);
            }
            if (operatorEnum == null) {
               operatorEnum = OperatorEnum.EQUALS;
            }
            Class<?> type = null;
            // Loads the type by the name convertArgList wrote; an unknown name becomes a
            // RuleParserException that aborts the whole parse.
            type = Class.forName(object.getType());
            Argument<Class<?>> argument = new Argument<Class<?>>(object.getValue(), type, operatorEnum);
            tempList.add(argument);
         }
      } catch (ClassNotFoundException e) {
         throw new RuleParserException("Couldn't determine the type for an argument!", e);
      }

      // An empty argument list yields an empty array, never null.
      retval = tempList.toArray(new Argument[tempList.size()]);
      return retval;
   }

   /**
    * Only BIGGER, EQUALS, NOT_EQUALS and SMALLER are mapped; any other constant throws
    * IllegalArgumentException.
    */
   private static OperatorEnum toLagoOperatorEnum(Operator operator) {
      switch (operator) {
      case BIGGER:
         return OperatorEnum.BIGGER;
      case EQUALS:
         return OperatorEnum.EQUALS;
      case NOT_EQUALS:
         return OperatorEnum.NOT_EQUALS;
      case SMALLER:
         return OperatorEnum.SMALLER;
      default:
         throw new IllegalArgumentException("Not yet implemented!");
      }
   }

   /**
    * Mirror of toLagoOperatorEnum: CONTAINS and NOT_CONTAINS reach the default and throw
    * IllegalArgumentException.
    */
   private static Operator toReprOperatorEnum(OperatorEnum operator) {
      switch (operator) {
      case BIGGER:
         return Operator.BIGGER;
      case EQUALS:
         return Operator.EQUALS;
      case NOT_EQUALS:
         return Operator.NOT_EQUALS;
      case SMALLER:
         return Operator.SMALLER;
      default:
         throw new IllegalArgumentException("Not yet implemented!");
      }
   }
}
