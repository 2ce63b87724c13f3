package com.drasalor.common.tools.scripting;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.LBArray;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class implementing the run time part of the interpreter
 */
public class CMExecutor {

	
	private static final String emptyStr = "";
	/**
	 * Boolean results are these exact lowercase strings, and the conditional compares against them
	 * case-sensitively.
	 */
	private static final String trueStr = "true";
	private static final String falseStr = "false";
	
	
	
	/**
	 * Division keeps 20 significant digits, rounding half up: 2 / 3 gives 0.66666666666666666667.
	 */
	private final static MathContext mathContext = new MathContext(20, RoundingMode.HALF_UP) ;  
	
	// execution position in the compiled code
	private int pos;				
	
	// compiled code to be executed
	private LBArray code;
	
	// map for variable hash
	private Map<String, String> varHash = new HashMap<String, String>();		
	

	
	// interface to get additional functions and variables 
	private CMFunctionRepository functionRepository;
	/**
	 * May be null; then only variables assigned by the script itself are known.
	 */
	private IVariableResolver variableResolver;

	/**
	 * get current token from program code
	 */
	private int getToken() {
		return code.getKey( pos);
	}
	

	/**
	 * get current name/string on token from program code
	 */
	private String getName() {
		return code.getName( pos);
	}	
	
	/**
	 * throw exception for interpreter, naming the current token if it has a name
	 * 
	 * @param type type of error
	 * @param text message
	 */
	private void doError( 
			// type of error
			ErrorType type, 
			// error message text
			String text)
		throws ComoException {

		// add the current token to the error message
		String token = getName();
		if (token.length() > 0 && text.length() > 0) {
			StringBuilder builder = new StringBuilder(token);
			builder.append(": ");
			builder.append(text);
			text = builder.toString();
		}
		throw new ComoException(text, type);
	}
	

	/**
	 * add variable to hash map variables store variable names in lower case
	 */
	private void setVariableValue( 
			// name of variable
			String name, 
			// value of variable
			String value) {
		// set new variable
		varHash.put( name.toLowerCase(), value);
	}
	

	/**
	 * return variable value for name
	 * @param name name of variable
	 * @return value stored in variable
	 * @throws ComoException 
	 */
	public String getVariableValue( String name)
			throws ComoException {
		// get variable hash entry
		String result = varHash.get( name.toLowerCase());
		// Script assignments shadow resolver values. The local map is keyed lowercase, but the
		// resolver receives the name as written.
		if ( result == null && variableResolver != null) {
			result = variableResolver.getVariableValue(name);
		}
		// unknown variable ?
		if ( result == null) {
			throw new ComoException( "variable "
				+ "\""
				+ name
				+ "\""
				+ " unknown while executing scxript", 
				ErrorType.SCRIPTING_EVAL_ERROR);
		}
		return result;
	}
	

	/**
	 * initialize program for execution
	 */
	private void clear() {
		// Reset before every run so variables from a previous script are not visible.
		pos = 0;
		varHash.clear();
	}
	
	
	protected boolean isRunning() {
		// pos indexes the last consumed token; execution ends once it passes the end of the code.
		return pos < code.size();
	}
	
	
	/**
	 * access function for function information 
	 */
	public final CMFunctionInfo getFunctionInfo( 
			// name of function
			String name) { 
		return functionRepository.getFunctionInfo(name);
	}


	/**
	 * transform string into integer if fails throw exception 
	 */
	private static int toInteger( 
			// string to be transformed into integer
			String value) 
			throws ComoException {
		// result of transformation
		int result = 0;
		// check argument for validity 
		if ( value != null && value.length() > 0) {
			// Null or empty input returns 0 instead of throwing.
			try {
				// use integer parsing
				result = Integer.parseInt(value);
			}
			catch ( Exception e) {
				// it can fail
				throw new ComoException( value
					+ " is not a valid integer"
					+ " while executing scxript", 
					ErrorType.SCRIPTING_EVAL_ERROR);
			}
		}
		return result;
	}
	

	/**
	 * transform string into number if fails throw exception 
	 */
	private static BigDecimal toNumber( 
			// string to be transformed into number
			String value) 
			throws ComoException {
		// result of transformation
		BigDecimal result = null;
		// check argument for validity 
		if ( value != null && value.length() > 0) {
			// Null or empty input returns null instead of throwing.
			try {
				// use decimal parsing
				result = new BigDecimal(value);
			}
			catch ( Exception e) {
				// it can fail
				throw new ComoException( value
					+ " is not a valid number"
					+ " while executing scxript", 
					ErrorType.SCRIPTING_EVAL_ERROR);
			}
		}
		return result;
	}
	
	/**
	 * transform string into boolean if fails throw exception 
	 */
	private static boolean toBoolean( 
		// string to be transformed into boolean
		String value) 
	    throws ComoException {
		// result of transformation
		boolean result = false;
		// check argument for validity 
		String tValue = value.toLowerCase();
		// Case-insensitive, so TRUE and False are accepted; any other text throws.
		if (trueStr.equals(tValue)) {
			result = true;
		}
		else
		if (!falseStr.equals(tValue)) {
			// it can fail
			throw new ComoException( value
				+ " is not a valid boolean"
				+ " while executing scxript", 
				ErrorType.SCRIPTING_EVAL_ERROR);
		}
		return result;
	}
	
	/**
	 * Evaluates num argument expressions in order, each consuming tokens from the current
	 * position; throws if the code ends before all are read.
	 */
	private List<String> getParams(int num) 
			throws ComoException {
		List<String> params = new ArrayList<String>();
		int idx = 0;
		while (idx < num && isRunning()) {
			String result = execExp0();
			params.add(result);
			idx++;
		}
		if (idx < num) {
			throw new ComoException( 
				"unexpected end while executing scxript", 
				ErrorType.SCRIPTING_EVAL_ERROR);
		}
		return params;
	}

	/**
	 * execute one expression - this is the main execution routine of the class
	 */
	@SuppressWarnings("incomplete-switch")
	private String execExp0() 
			throws ComoException {

		// default result
		String result = null;
		// pos points at the last consumed token, so the expression begins one token further; a
		// null result means the code is exhausted.
		if (!isRunning()) {
			return result;
		}
		// advance to the next token for script processing
		pos++;
		if (!isRunning()) {
			return result;
		}
		String name = getName();
		int nType = getToken();
		
		// calculate the result based on the operation
		switch( nType) {
		case 1:
			// handle constant string value
			result = name;
			break;
		
		case 1000 :
			// handle script variable in execution
			result = getVariableValue( name);
			break;
		
		// Numeric when both operands parse: 2 + 3.50 gives 5.5. If either fails to parse, the
		// operands are concatenated, so a + 1 gives a1.
		case 4002:	
				// add
				List<String> params = getParams(2);
			{
				// try computation as numbers
				try{
					BigDecimal number1 = toNumber(params.get(0));
					BigDecimal number2 = toNumber(params.get(1));
					if (number1 == null || number2 == null) {
						throw new ComoException(emptyStr, ErrorType.SCRIPTING_EVAL_ERROR);
					}
					number1 = number2.add(number1);
					// stripTrailingZeros drops the scale and toPlainString avoids exponent form:
					// 100.00 prints as 100, not 1E+2.
					result = number1.stripTrailingZeros().toPlainString();
				}
				// otherwise as string
				catch( ComoException e) {
					result = params.get(0) + params.get(1);
				}
				break;
			}
			// sub,mul,div
		case 4003:	
		case 4004:   
		case 4005:
			{
				params = getParams(2);
				BigDecimal number1 = toNumber(params.get(0));
				BigDecimal number2 = toNumber(params.get(1));
				
				if ( nType == 4003) {
					number1 = number1.subtract(number2);
				}
				else
				if ( nType ==  4004) {
					number1 = number1.multiply(number2);
				}
				else {
					// A zero divisor throws ArithmeticException from BigDecimal, not
					// ComoException.
					number1 = number1.divide(number2, mathContext);
				}
				result = number1.stripTrailingZeros().toPlainString();
				break;
			}
			
		case  4006: {
			// power
			 params = getParams(2);
			BigDecimal number1 = toNumber(params.get(0));
			int expo = toInteger(params.get(1));
			
			// BigDecimal.pow accepts only 0 to 999999999; a negative exponent throws
			// ArithmeticException.
			number1 = number1.pow(expo);
			result = number1.stripTrailingZeros().toPlainString();
			break;
		 }
			
			// lt, gt, lte, gte
		case  4007: 
		case 4008 :
		case 4014 :
		case 4015 :
			
			params = getParams(2);
			BigDecimal number1 = toNumber(params.get(0));
			BigDecimal number2 = toNumber(params.get(1));
			
			// comp is negative, zero or positive; 4014 and 4015 also succeed on equality.
			int comp = number1.compareTo(number2);
			result = falseStr;
			
			if ( comp < 0) {
				if (nType == 4007 || nType == 4014) {
					result = trueStr;
				}
			}
			else
			if ( comp > 0) {
				if (nType ==  4008 || nType == 4015) {
					result = trueStr;
				}
			}
			else
			if (nType == 4015 || nType == 4014) {
				result = trueStr;
			}
			break;
			
			
		case 4009:
			// conditional expression
			 params = getParams(3);
			
			// The condition must be exactly lowercase true or false. All three operands were
			// already evaluated, so both branches have run.
			if ( trueStr.equals(params.get(0))) {
				result = params.get(1);
			}
			else if ( falseStr.equals(params.get(0))) {
				result = params.get(2);
			}
			else {
				doError( 
					ErrorType.SCRIPTING_EVAL_ERROR,
					"Expression is not boolean"
					+ " while executing scxript");	
			}
			break;
			
			
		case  4010 :
			// concatenation
			 params = getParams(2);
			result = params.get(0) + params.get(1);
			break;
			
		case  4011 :
			// equal
			 params = getParams( 2);
			// Plain string comparison, so 1.0 and 1 are unequal.
			if ( params.get(0).equals(params.get(1))) {
				result = trueStr;
			}
			else {
				result = falseStr;
			}
			break;
			
		case 4012:	
			// unequal
			 params = getParams( 2);
			
			if ( !params.get(0).equals(params.get(1))) {
				result = trueStr;
			}
			else {
				result = falseStr;
			}
			break;
		
	
		case 4013:
			// negate
			 params = getParams(1);
			// number1 is the local declared in the comparison cases above; putting those cases in
			// braces would break this one.
			number1 = toNumber(params.get(0));
			number1 = number1.negate();
			result = number1.stripTrailingZeros().toPlainString();
			break;
			
			// and, or
		case  4016  :	
		case 4017:
			
			boolean boolean1 = false;
			boolean boolean2 = false;
			 params = getParams(2);
			boolean1 = toBoolean(params.get(0));
			boolean2 = toBoolean(params.get(1));
				
				// compute result
			result = falseStr;
			// 4016 (and) is true only when both are true, 4017 (or) when either is; both operands
			// are always evaluated.
			if (boolean1 || boolean2) {
				if ( nType ==  4017 || 
						boolean1 == boolean2) {
					result = trueStr;
				}
			}
			break;
		// Ids 2000 to 2999 are function calls; any other token goes to doError.
		default:
			// function ids are in the range 2000 - 2999
			if (nType >= 2000 && nType < 3000) {
				result = execFunction();
				break;
			}
			doError( 
				ErrorType.SCRIPTING_EVAL_ERROR,
				"Unexpected script token");
		}
		return result;
	}
	

	/**
	 * execute assignment statement for control interpreter
	 */
	private void execAssn()
			throws ComoException {
				
		// check for valid assignment
		if (!isRunning() || getToken() != 4001) {
			// The caller must leave pos on the 4001 token; the variable name token follows it.
			throw new IllegalArgumentException(
				"Invalid state for assign in script execution");
		}
		
		// get variable for assignment and set it after evaluating the expression
		String name = getName();
		// advance to next token 
		pos++;
		// the variable name follows the assignment token
		name = getName();
		String result;
		// If the script ends right after the variable name, the variable gets an empty value.
		if (isRunning()) {
			result = execExp0(); 
			// if the result is too short that is an error
			if (result == null) {
				doError( 
					ErrorType.SCRIPTING_EVAL_ERROR,
					"Unexpected end of script during execution");
			}
		}
		else {
			result = emptyStr;
		}
		// assign result to variable
		setVariableValue(name, result);
	}


	
	// string processing functions 
	private static String execSubString(List<String> params) 
			throws ComoException {
		// Zero-based start, count clipped at the end: (hello, 1, 3) gives ell, (hello, 3, 10)
		// gives lo. A start outside the text or a count below 1 gives an empty result.
		String result = emptyStr;
		String text = params.get(0);	
		String tResult = params.get(1);	
		// get substring start and count ( for error checking)
		int nStart = toInteger( tResult);
		// get character count
		tResult = params.get(2);
		int nCount = toInteger( tResult);
		// can only compute if not 0
		if ( nStart >= 0 && nCount > 0 && nStart < text.length()) {
			// check for range before applying
			if ( nStart + nCount < text.length()) {
				result = text.substring( nStart, nStart + nCount);
			}
			else {
				result = text.substring( nStart);
			}
		}
		return result;
	}
	
	// string processing functions 
	private static String execFind(List<String> params) 
			throws ComoException {
		int result = -1;
		String result1 = params.get(0);	
		String result2 = params.get(1);
		// Zero-based index of the first match, -1 when absent.
		result = result1.indexOf(result2);
		return String.valueOf(result);
	}
	
	// string processing functions 
	private static String execLength(List<String> params) 
			throws ComoException {
		int result = 0;
		String result1 = params.get(0);	
		result = result1.length();
		return String.valueOf(result);
	}

	private static String RoundString(String value, int nPrec) throws ComoException {
		String result = null;
		// Negative precision is treated as 0.
		if ( nPrec < 0) {
			nPrec = 0;
		}
		// get the number to be rounded
		BigDecimal number = toNumber(value);
		// Half up: 2.345 at 2 gives 2.35, 2.5 at 0 gives 3, and 1.999 at 2 becomes 2.00, printed
		// as 2.
		number = number.setScale(nPrec, BigDecimal.ROUND_HALF_UP);
		// to avoid exponential format (i.e. 1.00E5 ) we specifically
		// handle the case for 0 precision
		if (nPrec == 0) {
			result = Long.toString(number.longValue());
		}
		else {
			// now trim away the not required trailing zeros
			result = number.stripTrailingZeros().toPlainString();
		}	
		return result;
	}
	
	// string processing functions 
	private static String execRound(List<String> params) 
			throws ComoException {
		int prec = 0;
		String numStr = params.get(0);	
		String precStr = params.get(1);
		prec = toInteger( precStr);
		String result = RoundString( numStr, prec);	
		return result;
	}
	
	// string processing functions 
	private static String execNumber(List<String> params) 
			throws ComoException {
		// Places a decimal point prec digits from the right of an integer string: (12345, 2) gives
		// 123.45; (5, 2) is padded to 005 and gives 0.05.
		StringBuilder result = new StringBuilder();
		int prec = 0;
		String numStr = params.get(0);	
		// just a dummy check if the first argument is in fact a number
		toInteger( numStr);
		String precStr = params.get(1);
		prec = toInteger( precStr);
		// add leading zeros until number is large enough
		while ( numStr.length() <= prec) {
			numStr = '0' + numStr;
		}
		result.append( numStr.substring( 0, numStr.length() - prec));
		result.append( '.');
		result.append( numStr.substring( numStr.length() - prec));
		return result.toString();
	}
	
	// string processing functions 
	private static String execInsert(List<String> params) 
			throws ComoException {
		// Zero-based position: (abc, X, 1) gives aXbc. A position outside 0 to the text length
		// throws StringIndexOutOfBoundsException.
		StringBuilder result = new StringBuilder();
		String text = params.get(0);	
		String insStr = params.get(1);	
		String posStr = params.get(2);
		int pos = toInteger( posStr);
		// insert new string at the specified position
		result.append( text.substring( 0, pos));
		result.append( insStr);
		result.append( text.substring( pos));
		return result.toString();
	}
	

	/**
	 * "virtual" function for function calculation
	 * 
	 * @param id id of function 
	 * @param name name of function
	 * @param params list of function parameters
	 * @return result of function execution
	 */
	protected String getFunctionValue( 
			// id of function 
			int id, 
			// name of function
			String name,
			// function parameters
			List<String> params) 
			throws ComoException {

		// Subclasses can override this to handle ids registered through addFunctionInfo,
		// delegating built-in ids here; any id not listed throws.
		String result = null;
		// handle system defined functions
		switch( id) {
		case CMFunctionRepository.CMPARSER_FUNCTION_SUBSTRING :
			result = execSubString( params);
			break;
		case CMFunctionRepository.CMPARSER_FUNCTION_FIND :
			result = execFind( params);
			break;
		case CMFunctionRepository.CMPARSER_FUNCTION_LENGTH :
			result = execLength( params);
			break;
		case CMFunctionRepository.CMPARSER_FUNCTION_ROUND :
			result = execRound( params);
			break;
		case CMFunctionRepository.CMPARSER_FUNCTION_NUMBER :
			result = execNumber( params);
			break;
		case CMFunctionRepository.CMPARSER_FUNCTION_INSERT :
			result = execInsert( params);
			break;
		default:
			throw new ComoException( 
				"Function "
				+ name
				+ " is unknown in script execution",
				ErrorType.SCRIPTING_EVAL_ERROR);
		}
		return result;
	}
	

	/**
	 * execute a function in the script execution environment 
	 */
	private String execFunction() 
			throws ComoException {
		// get function name 
		String name = getName();
		// get id for function name 
		int id = getToken();
		// Lookup is by name. The repository's parameter count decides how many following
		// expressions become arguments, and the token id selects the implementation.
		CMFunctionInfo functionInfo = getFunctionInfo(name);
		if (functionInfo == null) {
			throw new ComoException( name
				+ " is not a valid functon for script execution",
				ErrorType.SCRIPTING_COMPILE_ERROR);
		}
		List<String> params = getParams(functionInfo.getParamCount());
		// goal function to calculate result
		String result = getFunctionValue( id, name, params);
		return result;
	}
	

	/**
	 * get all variable names that are assigned to in script
	 * @param code code to be analyzed
	 * @return arry with all assigned variables
	 */
	public static String[] getAssignedVars(
		LBArray code) {
		// A variable token directly after an assignment token is a target. The loop starts at 1
		// because each check looks at the previous token, and a name is listed once per
		// occurrence.
		ArrayList<String> varNames = new ArrayList<String>(); 
		// scan all already compiled commands for variables
		for (int idx = 1 ; idx < code.size(); idx++) {
			// check for a variable following an assignment
			if (code.getKey(idx - 1) == 4001
					&& code.getKey(idx) == 1000) {
				// collect the variable name
				varNames.add(code.getName(idx));
			}
		}
		return varNames.toArray(new String[varNames.size()]);
	}
	
	/**
	 * get all variable names that are used in script
	 * @param code code to be analyzed
	 * @return arry with all used variables
	 */
	public static String[] getUsedVars(
			LBArray code) {
		// Every variable token not directly after an assignment token is a read; repeated reads
		// are listed repeatedly.
		ArrayList<String> varNames = new ArrayList<String>(); 
		// scan all already compiled commands for variables
		for (int idx = 1 ; idx < code.size(); idx++) {
			// check for a variable not following an assignment
			if (code.getKey(idx - 1) != 4001
					&& code.getKey(idx) == 1000) {
				// collect the variable name
				varNames.add(code.getName(idx));
			}
		}
		return varNames.toArray(new String[varNames.size()]);
	}
	
	/**
	 * constructor setting up all data objects used by class
	 */
	public CMExecutor( 
			CMFunctionRepository functionRepository,
			IVariableResolver variableResolver) {
		this.functionRepository = functionRepository;
		this.variableResolver = variableResolver;
		// setup default funcions
		if (this.functionRepository == null) {
			// Falls back to a repository holding only the built-in string functions.
			this.functionRepository = new CMFunctionRepository();
		}
	}
	
	

	/**
	 * start the interpretation process of a script
	 * 
	 * @param codeParam code in list representation
	 * @throws ComoException
	 */
	public void execute(LBArray codeParam)
			throws ComoException {

		// initialize execution
		clear();
		// Empty code runs nothing and leaves no variables.
		code = codeParam;
		// first check for valid start
		if ( code.size() > 0) {
			// Compiled code must begin with start token 5007 and holds assignment statements up to
			// stop token 5008.
			if (getToken() != 5007) {
				doError( 
					ErrorType.SCRIPTING_COMPILE_ERROR,
					"Improper start of compiled script");	
			}
			// advance to first executable token
			pos++;
		}
		// execute the script processing the assignments until the stop token
		while (isRunning()) {
			if (getToken() == 4001) {
				execAssn();
				// execAssn leaves pos on the last token of its expression, so this steps to the
				// next statement.
				pos++;
			}
			else 
			if (getToken() != 5008) {
				doError( 
					ErrorType.SCRIPTING_COMPILE_ERROR,
					"Compiled script must start with variable assignment");	
			}
			else 
				break;
		}
	}
}
