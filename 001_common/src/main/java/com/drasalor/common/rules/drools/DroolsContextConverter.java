/*
 * Turns a RuleContext into Drools DRL text. It first builds a PackageDescr named by the context
 * id, then adds imports, then adds one RuleDescr per rule, and finally dumps the package through
 * DroolsHelper. Each rule's condition matches its fact class, bound to FACT, on one field compared
 * with a quoted value. Its consequence inserts a new consequence fact whose constructor receives
 * that FACT and the quoted arguments. Only ClassFieldTestRule is handled, and any other rule type
 * raises IllegalArgumentException in the import pass, before any rule is built.
 */
package com.drasalor.common.rules.drools;

import com.drasalor.common.rules.Argument;
import com.drasalor.common.rules.ClassFieldTestRule;
import com.drasalor.common.rules.ContextID;
import com.drasalor.common.rules.LagoRule;
import com.drasalor.common.rules.OperatorEnum;
import com.drasalor.common.rules.RuleContext;
import com.drasalor.common.rules.lang.ContextConverter;
import com.drasalor.common.rules.lang.RuleConverterException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.drools.lang.descr.AndDescr;
import org.drools.lang.descr.FieldConstraintDescr;
import org.drools.lang.descr.ImportDescr;
import org.drools.lang.descr.PackageDescr;
import org.drools.lang.descr.PatternDescr;
import org.drools.lang.descr.RuleDescr;
import org.drools.lang.descr.VariableRestrictionDescr;

/**
 * Converter implementation to transfer a RuleContext into a DROOLS
 * DRL representation.
 * 
 */
public class DroolsContextConverter implements ContextConverter {
	
	/**
	 * DRL comparison symbols that convertOperator picks for the four OperatorEnum cases it
	 * handles.
	 */
	private static final String OPERATOR_EQUALS = "==";
	private static final String OPERATOR_NOT_EQUALS = "!=";
	private static final String OPERATOR_BIGGER = ">";
	private static final String OPERATOR_SMALLER = "<";
	

	@Override
	public String convert(RuleContext ruleContext) throws RuleConverterException {
		// A null context is rejected here, so the helpers below can read its rule list and id
		// without a null check.
		String retval = null;
		if(ruleContext == null){
			throw new RuleConverterException("Cannot convert a NULL RuleContext!");
		}
		// The package name comes from the context id, so a null id fails here before any import or
		// rule work is done.
		PackageDescr packageDescr = createPackageDesc(ruleContext);
		List<ImportDescr> importList = createImportDescriptions(ruleContext);
		for (Iterator iterator = importList.iterator(); iterator.hasNext();) {
			ImportDescr importDescr = (ImportDescr) iterator.next();
			packageDescr.addImport(importDescr);
		}
		
		// Rules are added in the same order as the context's rule list.
		List<RuleDescr> ruleDescrList = createRuleDescriptors(ruleContext);
		for (Iterator<RuleDescr> ruleDescrIterator = ruleDescrList.iterator(); ruleDescrIterator.hasNext();) {
			RuleDescr ruleDescr = (RuleDescr) ruleDescrIterator.next();
			packageDescr.addRule(ruleDescr);
		}
		
		// The whole package, with its imports and rules, is dumped as DRL, and that string is what
		// the evaluator parses.
		retval = DroolsHelper.convertPackageDescr(packageDescr);
		System.out.println("Converter:" + retval);
		
		return retval;
	}

	/**
	 * Analyze the {@link RuleContext} and create all necessary
	 * {@link ImportDescr}s.
	 * 
	 * @param ruleContext
	 * @return
	 */
	private List<ImportDescr> createImportDescriptions(RuleContext ruleContext) {
		// Builds two imports per rule, so a class used by several rules is imported again for each
		// of them.
		List<ImportDescr> retval = new ArrayList<ImportDescr>();
		List<LagoRule> ruleList = ruleContext.getRuleList();
		for (Iterator iterator = ruleList.iterator(); iterator.hasNext();) {
			LagoRule lagoRule = (LagoRule) iterator.next();
			if(lagoRule instanceof ClassFieldTestRule){
				ClassFieldTestRule rule = (ClassFieldTestRule) lagoRule;
				// The consequence class must be imported because the generated right-hand side
				// creates it by its class name.
				ImportDescr descrCons = new ImportDescr(rule.getConsequenceFactClassName());
				ImportDescr descrCond = new ImportDescr(rule.getFactClassName());
				retval.add(descrCond);
				retval.add(descrCons);
			}else{
				throw new IllegalArgumentException("This rule class is not supported yet! " + lagoRule.getClass());
			}
		}
		return retval;
	}
	
	/**
	 * Analyz the {@link RuleContext} and create all necessary {@link RuleDescr}s to
	 * ensure a proper DRL transformation.
	 * 
	 * @param ruleContext
	 * @return
	 */
	private List<RuleDescr> createRuleDescriptors(RuleContext ruleContext) {
		List<RuleDescr> retval = new ArrayList<RuleDescr>();
		List<LagoRule> ruleList = ruleContext.getRuleList();
		for (Iterator<LagoRule> iterator = ruleList.iterator(); iterator.hasNext();) {
			LagoRule lagoRule =  iterator.next();
			if(lagoRule instanceof ClassFieldTestRule){
				ClassFieldTestRule classFieldRule = (ClassFieldTestRule) lagoRule;
				// The rule name comes straight from the source rule.
				RuleDescr ruleDescr = new RuleDescr(classFieldRule.getName());
				AndDescr lhs = new AndDescr();
				// The left-hand side is an AND holding one pattern, so each rule tests exactly one
				// field of one fact.
				PatternDescr patternDescr = createConstrain(classFieldRule);
				lhs.addDescr(patternDescr);
				ruleDescr.setLhs(lhs);
				
				String consequence = createConsequence(classFieldRule);
				ruleDescr.setConsequence(consequence);
				
				retval.add(ruleDescr);
			}else{
				throw new IllegalArgumentException("This rule class is not supported yet! " + lagoRule.getClass());
			}
		}
		return retval;
	}

	/**
	 * Returns the RHS (Right Hand Side resp. consequence) part of the DRL rule.
	 * 
	 * @param classFieldRule
	 * @return
	 */
	private String createConsequence(ClassFieldTestRule classFieldRule) {
		String retval = "";
		retval = createInsertStatement(classFieldRule);
		return retval;
	}

	/**
	 * Creates the DRL representation of the &quot;insert(....);&quot; part of the 
	 * rule.
	 * 
	 * @param classFieldRule
	 * @return
	 */
	private String createInsertStatement(ClassFieldTestRule classFieldRule) {
		// For example, consequence class a.Alert with one argument whose value is x gives
		// insert(new a.Alert(FACT,"x"));.
		return "insert(new " + classFieldRule.getConsequenceFactClassName() + createArgsList(classFieldRule) + ");";
	}

	/**
	 * Creates the list of arguments of the insert(...) call.
	 * 
	 * @param classFieldRule
	 * @return
	 */
	private String createArgsList(ClassFieldTestRule classFieldRule) {
		// FACT is the binding name given to the matched fact in createConstrain, so the matched
		// fact is always the first constructor argument.
		String retval = "(FACT";
		Argument[] factArgs = classFieldRule.getConsequenceFactArgs();
		// A null or empty argument array leaves just "(FACT)".
		if(factArgs != null && factArgs.length > 0){
			for (int i = 0; i < factArgs.length; i++) {
				retval += "," + createStringvalue(factArgs[i]);
			}
		}
		retval += ")";
		return retval;
	}

	/**
	 * LHS (left hand side resp. condition) implementation.
	 * 
	 * @param classFieldRule
	 * @return
	 */
	private PatternDescr createConstrain(ClassFieldTestRule classFieldRule){
		// The variable name here must stay FACT to match the name the consequence text refers to.
		PatternDescr patternDescr = new PatternDescr(classFieldRule.getFactClassName(), "FACT");
		FieldConstraintDescr constraintDescr = new FieldConstraintDescr(classFieldRule.getFieldName());
		String operator = convertOperator(classFieldRule.getOperator());
		// The compared value is always wrapped in double quotes, so the constraint compares
		// against a string literal, for example status == "open".
		VariableRestrictionDescr returnValueRestrictionDescr = new VariableRestrictionDescr(operator, createStringvalue(classFieldRule.getValueToCompare()));
		constraintDescr.addRestriction(returnValueRestrictionDescr);
		patternDescr.addConstraint(constraintDescr);
		return patternDescr;
	}
	
	/**
	 * Wraps the value in double quotes without escaping, so a quote inside the value ends up in
	 * the DRL text as it is.
	 */
	private String createStringvalue(String value){
		return "\"" + value + "\"";
	}
	
	/**
	 * Converts the internal operator representation into a DRL representaion.
	 * 
	 * @param operator
	 * @return
	 */
	private String convertOperator(OperatorEnum operator){
		String retval = null;
		// Any constant not listed below leaves the result null.
		switch(operator){
		case EQUALS:
			retval = OPERATOR_EQUALS;
			break;
		case NOT_EQUALS:
			retval = OPERATOR_NOT_EQUALS;
			break;
		case BIGGER:
			retval = OPERATOR_BIGGER;
			break;
		case SMALLER:
			retval = OPERATOR_SMALLER;
			break;
		}
		return retval;
	}
	
	/**
	 * Creates the required string representation of the Argument instance.
	 * 
	 * @param argument
	 * @return
	 */
	private String createStringvalue(Argument argument){
		String retval = null;
		
		OperatorEnum operator = argument.getOperator();
		// An argument with no operator, or with EQUALS, gives just its quoted value.
		if(operator == null || operator.equals(OperatorEnum.EQUALS)){

			retval = "\"" + argument.getValue() + "\"";
		}else{
			// Any other operator is put inside the quotes ahead of the value, split by a pipe, as
			// the operator's toString, then |, then the value.
			retval = "\"" + operator.toString() + "|" + argument.getValue() + "\"";
		}
		return retval;
	}
	
	protected PackageDescr createPackageDesc(RuleContext ruleContext) throws RuleConverterException{
		PackageDescr retval = null;
			
		// The context id's string becomes the DRL package name.
		String packageName = ruleContext.getContextID().getId();
		if(packageName != null){
			retval = new PackageDescr(packageName);
		}else{
			throw new RuleConverterException("Couldn't create the PackageDescr for RuleContext: " + ruleContext);
		}
		
		return retval;
	}

	/**
	 * Returns the id shared by every rule, null as soon as two ids differ, and null for an empty
	 * list.
	 */
	protected String getPackageName(List<? extends LagoRule> ruleList) {
		String retval = null;
		
 		for (Iterator<? extends LagoRule> iterator = ruleList.iterator(); iterator.hasNext();) {
			LagoRule lagoRule = iterator.next();
			ContextID ruleContextId = lagoRule.getContextId();
			if(retval == null){
				retval = ruleContextId.getId();
			}else if (!retval.equals(ruleContextId.getId())){
				return null;
			}
		}
		
		return retval;
	}
	
}
