package com.drasalor.common.rules.eval;

import com.drasalor.common.rules.LagoRule;
import com.drasalor.common.rules.RuleContext;
import com.drasalor.common.rules.RuleFilter;
import com.drasalor.common.rules.lang.ContextConverter;
import com.drasalor.common.rules.lang.RuleConverterException;
import com.drasalor.common.tools.debug.Assert;
import com.drasalor.common.tools.logging.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.rules.ConfigurationException;
import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleSessionCreateException;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetCreateException;
import javax.rules.admin.RuleExecutionSetRegisterException;

/**
 * Default implementation for the {@link RuleEvaluator}. It uses the
 * Java (JSR-94) API to invoke a specific rule engine for rule evaluation.
 * 
 */
public class DefaultEvaluator implements RuleEvaluator {
	
	private final RuleServiceProvider ruleServiceProvider;
	private final ContextConverter contextConverter;
	/**
	 * Set only by init and read only by evaluateFacts. The evaluate methods build their own
	 * session on every call.
	 */
	private StatelessRuleSession initedSession;
	private RuleContext initedRuleContext;
	
	public DefaultEvaluator(RuleServiceProvider ruleServiceProvider, ContextConverter contextConverter){
		this.ruleServiceProvider = ruleServiceProvider;
		this.contextConverter = contextConverter;
	}

	
	@Override
	public List<Object> evaluate(List<? extends LagoRule> ruleList, List<Object> factList) throws RuleEvaluationException {
		throw new UnsupportedOperationException("Not yet implemented!");
	}

	@Override
	public List<Object> evaluate(RuleContext ruleContext, List<Object> factList) throws RuleEvaluationException {
		// Every failure, converter errors included, is logged and rethrown as
		// RuleEvaluationException.
		List<Object> retval = new ArrayList<Object>();
		try{
			retval = evaluate0(ruleContext, factList);
		}catch(Exception e){
			String message = "An error occures while evaluating rules!";
			Logger.APPLICATION.error(message,e);
			throw new RuleEvaluationException(message,e);
		}
		return retval;

	}

	/**
	 * Evaluates a {@link RuleContext} with all the rules included in it.
	 * Method throw generic exception. The public wrapper method throws {@link RuleEvaluationException}.
	 *  
	 * @param ruleContext The RuleContext incl. the rules.
	 * @param factList Fact to evaluate
	 * @return Results list
	 * @throws RuleEvaluationException Evaluation failed
	 * @throws RuleConverterException Converting failed
	 * @throws ConfigurationException
	 * @throws RuleExecutionSetCreateException
	 * @throws IOException
	 * @throws RuleExecutionSetRegisterException
	 * @throws RuleSessionTypeUnsupportedException
	 * @throws RuleSessionCreateException
	 * @throws RuleExecutionSetNotFoundException
	 * @throws InvalidRuleSessionException
	 */
	private List<Object> evaluate0(RuleContext ruleContext, List<Object> factList) throws RuleEvaluationException, RuleConverterException, ConfigurationException, RuleExecutionSetCreateException, IOException, RuleExecutionSetRegisterException, RuleSessionTypeUnsupportedException, RuleSessionCreateException, RuleExecutionSetNotFoundException, InvalidRuleSessionException {
		List<Object> retval = new ArrayList<Object>();
		
		RuleExecutionSet ruleExecutionSet = createRuleExecutionSet(ruleContext);
		
		// The set is registered under its own name, and the session is then created from that same
		// name. Each call compiles and registers again.
		String uri = ruleExecutionSet.getName();
		
		ruleServiceProvider.getRuleAdministrator().registerRuleExecutionSet(uri, ruleExecutionSet, null);
		StatelessRuleSession session = createSession(uri);
		
		List<Object> filteredFactList = filterFactList(ruleContext.getRuleList(),factList);
		// A stateless session returns the objects in working memory after firing. That includes
		// the input facts, so the result filter is needed.
		List<Object> resultList = session.executeRules(filteredFactList);
		retval = filterResultList(ruleContext.getRuleList(), resultList);
				
		return retval;
	}


	/**
	 * Based on the given list of {@link LagoRule}s this method filters the result list of
	 * the already executed rules by using the data included in the original rules.
	 * 
	 * @param ruleList Original rules
	 * @param resultList Rule execution results
	 * 
	 * @return Filtered list
	 */
	private List<Object> filterResultList(List<LagoRule> ruleList, List<Object> resultList) {
		List<Object> retval = new ArrayList<Object>();
		
		List<String> classNamesList = createResultClassNamesList(ruleList);
		for (Iterator<Object> iterator = resultList.iterator(); iterator.hasNext();) {
			Object result = iterator.next();
			// The match is on the exact runtime class name, so subclasses of a listed result class
			// are dropped.
			if(classNamesList.contains(result.getClass().getName())){
				retval.add(result);
			}
		}
		
		return retval;
	}


	/**
	 * Analyzes the rules and creates a list of all class names included in the possible
	 * results of these rules.
	 *  
	 * @param ruleList Input rules
	 * @return Class names list
	 */
	private List<String> createResultClassNamesList(List<LagoRule> ruleList) {
		List<String> retval = new ArrayList<String>();
		
		for (Iterator<LagoRule> iterator = ruleList.iterator(); iterator.hasNext();) {
			LagoRule rule = (LagoRule) iterator.next();
			List<String> resultClassesList = rule.getResultClassesList();
			for (Iterator<String> iterator2 = resultClassesList.iterator(); iterator2.hasNext();) {
				String resultClassName = iterator2.next();
				// Only the first whitespace-separated token is kept. For example, "a.B extra"
				// becomes "a.B", and a blank name gives null.
				resultClassName = clearClassName(resultClassName);
				if(!retval.contains(resultClassName)){
					retval.add(resultClassName);
				}
			}
		}
		
		return retval;
	}


	private String clearClassName(String classNameString) {
		String retval = null;
		
		StringTokenizer tokenizer = new StringTokenizer(classNameString);
		if(tokenizer.hasMoreElements()){
			retval = tokenizer.nextToken();
		}
		
		return retval;
	}
	
	/**
	 * Hook for filtering the facts depending on the rule set;
	 * currently all facts are passed through unchanged.
	 * 
	 * @param ruleList The list of rules
	 * @param factList List of all objects in the system
	 * @return
	 */
	private List<Object> filterFactList(List<LagoRule> ruleList, List<Object> factList) {
		// Returns the same list instance, not a copy.
		List<Object> retval = factList;
		return retval;

	}

	/**
	 * Creates a {@link RuleExecutionSet} instance as a container of a set of
	 * {@link LagoRule}s.
	 * 
	 * @param ruleContext The context with the set of rules
	 * @return the execution set
	 * @throws RuleConverterException
	 * @throws ConfigurationException
	 * @throws RuleExecutionSetCreateException
	 * @throws IOException
	 */
	private RuleExecutionSet createRuleExecutionSet(RuleContext ruleContext) throws RuleConverterException, ConfigurationException, RuleExecutionSetCreateException, IOException {

		
		String convertedContext = contextConverter.convert(ruleContext);
		
		Reader contextReader = new StringReader(convertedContext);
		
		RuleAdministrator ruleAdministrator = ruleServiceProvider.getRuleAdministrator();
		
		LocalRuleExecutionSetProvider ruleExecutionSetProvider = ruleAdministrator.getLocalRuleExecutionSetProvider(null);
		// Null properties leave the provider's defaults in effect.
		RuleExecutionSet ruleExecutionSet = ruleExecutionSetProvider.createRuleExecutionSet(contextReader, null);
		
		return ruleExecutionSet;

	}
	
	/**
	 * Creates a new {@link StatelessRuleSession} instance.
	 * 
	 * @param uri
	 * @return
	 * @throws ConfigurationException
	 * @throws RuleExecutionSetNotFoundException
	 * @throws RuleSessionCreateException
	 * @throws RuleSessionTypeUnsupportedException
	 * @throws RemoteException
	 */
	private StatelessRuleSession createSession(String uri) throws ConfigurationException, RuleSessionTypeUnsupportedException, RuleSessionCreateException, RuleExecutionSetNotFoundException, RemoteException{
		
		RuleRuntime ruleRuntime = ruleServiceProvider.getRuleRuntime(); 
		// The cast holds because the stateless session type is requested.
		StatelessRuleSession session = (StatelessRuleSession) ruleRuntime.createRuleSession(uri, null, RuleRuntime.STATELESS_SESSION_TYPE); 
		return session;
	}


	@Override
	public List<Object> evaluate(RuleContext ruleContext, RuleFilter filter, List<Object> factList) throws RuleEvaluationException {

		// The filtered context keeps the original context ID. Rejected rules are absent from both
		// the DRL and the accepted result class names.
		RuleContext filteredContext = filterRuleContext(ruleContext,filter);
		return evaluate(filteredContext, factList);
		
	}


	/**
	 * Analyzes the given {@link RuleContext} and creates a new one with just those
	 * {@link LagoRule}s included that are accepted by the {@link RuleFilter} instance.
	 * 
	 * @param context The input RuleContext
	 * @param filter The RuleFilter
	 * @return Filtered RuleContext
	 */
	private RuleContext filterRuleContext(RuleContext context, RuleFilter filter) {
		RuleContext retval = new RuleContext(context.getContextID());
		
		List<LagoRule> ruleList = context.getRuleList();
		for (Iterator<LagoRule> iterator = ruleList.iterator(); iterator.hasNext();) {
			LagoRule lagoRule = (LagoRule) iterator.next();
			if(filter.accept(lagoRule)){
				retval.addRule(lagoRule);
			}
		}
		
		return retval;
	}


	@Override
	public List<Object> evaluateFacts(List<Object> factList) throws RuleEvaluationException {
		// init must have completed before this call.
		Assert.isNotNull(initedSession, "Wrong use of API: the Evaluator must be inited first with a RuleContext before calling this method!");
		List<Object> retval = new ArrayList<Object>();
		
		try{
			List<Object> filteredFactList = filterFactList(initedRuleContext.getRuleList(),factList);
			List<Object> resultList = initedSession.executeRules(filteredFactList);
			retval = filterResultList(initedRuleContext.getRuleList(), resultList);
		}catch(Exception e){
			String message ="Evaluation failed!";
			Logger.APPLICATION.error(message, e);
			throw new RuleEvaluationException(message,e);
		}
		
		
		return retval;
	}


	@Override
	public void init(RuleContext ruleContext) throws RuleEvaluationException {
		try{
			// The context is stored before compilation, and the session is replaced only after
			// registration succeeds.
			this.initedRuleContext = ruleContext;
			RuleExecutionSet ruleExecutionSet = createRuleExecutionSet(ruleContext);
			
			String uri = ruleExecutionSet.getName();
			
			ruleServiceProvider.getRuleAdministrator().registerRuleExecutionSet(uri, ruleExecutionSet, null);
			StatelessRuleSession session = createSession(uri);
			
			this.initedSession = session;
		}catch(Exception e){
			String message = "Couldn't init the evaluator with a RuleContext!";
			Logger.APPLICATION.error(message, e);
			throw new RuleEvaluationException(message,e);
		}
		
	}

}
