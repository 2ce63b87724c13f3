package com.drasalor.common.tools.preprocess;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration step for a manipulation that depends on a simple condition. If
 * the value of the field matches one of the conditions, then the result value
 * associated with that condition is used. If no condition matches, the field is
 * set to an empty string. The formatting of the configuration string is as
 * follows: <RESULT>(<CONDITION>, <CONDITION>) <RESULT>(<CONDITION>)
 * Empty conditions are ignored and conditions must be unique.
 * 
 */
public class ConditAddStepConfig extends AbstractStepConfig {
	private static final int VALUE_STATE=0;
	private static final int OPENPAREN_STATE=1;
	private static final int CONDIT_STATE=2;
	private static final int DELIM_STATE=3;
	private static final int CLOSEPAREN_STATE=4;
	private static final String emptyStr = "";
	/** field of the condition parameter. this points to the value that must be checked **/
	private int field=-1;
	/** Map containing as keys the conditions, and as values the results.
	 * These are stored as pairs of strings in a simple map like object.
	 */
	private Map<String,String> mapper=new HashMap<String,String>();
	
	/** default constructor */
	public ConditAddStepConfig() {}
	
	/**
	 * constructor that receives the base field and conditional mapping string
	 * 
	 * @param field field that contains the condition
	 * @param mapping conditional mapping description
	 */
	public ConditAddStepConfig(int field, String mapping) {
		setConfig(field, mapping);
	}
	
	/**
	 * Method to get the base field number
	 * 
	 * @return the base field number
	 */
	public int getField() {
		return field;
	}
	
	/**
	 * Sets the configuration parameters for the step
	 * 
	 * @param field base field number
	 * @param mapping conditional mapping string
	 */
	public void setConfig(int field, String mapping) {
		if (field<0) {
			throw new IllegalArgumentException("field position must be >= 0");
		}
		if (mapping==null || mapping.isEmpty()) {
			throw new IllegalArgumentException("conditional add string must not be empty");
		}
		// parse the conditional mapping string
		int idx=0;
		// For example, "A(x,y) B(z)" maps x and y to A, and z to B.
		int state=VALUE_STATE;
		int newState=VALUE_STATE;
		StringBuilder buffer=new StringBuilder();
		String value=emptyStr;
		String condit=emptyStr;
		char chr=0;
		this.field=field;
		mapper.clear();
		// we need to do this in case it is called again with a new mapping pattern
		// parse the mapping string
		// "value(condition,condition) value(condition)";
		
		while (idx<=mapping.length()) {
			if (idx<mapping.length()) {
				chr=mapping.charAt(idx);
			} else {
				chr=0;
			}
			idx++;
			newState=state;
			switch (state) {
				case VALUE_STATE:
					if (chr=='(') {
						newState=OPENPAREN_STATE;
					}
					break;
				case OPENPAREN_STATE:
				case DELIM_STATE:
					// The character that ends '(' or ',' is not consumed. idx is stepped back
					// below, and the character is reread as the first one of the condition.
					newState=CONDIT_STATE;
					break;
				case CONDIT_STATE:
					if (chr==')') {
						newState=CLOSEPAREN_STATE;
					} else if (chr==',') {
						newState=DELIM_STATE;
					}
					break;
				case CLOSEPAREN_STATE:
					// Only a character after ')' starts a new value. At the end of the string the
					// parser stays here, and this is the only state accepted at the end.
					if (chr!=0) {
						newState=VALUE_STATE;
					}
					break;
			}
			if (newState!=state) {
				if (state==VALUE_STATE) {
					// Values and conditions are trimmed, so spaces around them are ignored.
					value=buffer.toString().trim();
					if (value.isEmpty()) {
						value=emptyStr;
					}
					buffer.setLength(0);
				} else if (state==CONDIT_STATE) {
					condit=buffer.toString().trim();
					buffer.setLength(0);
					// An empty condition, as in "A()" or "A(x,)", adds nothing.
					if (condit.length()>0) {
						// Duplicates are checked across all groups, not only within one, so "A(x)
						// B(x)" throws.
						if (mapper.get(condit)!=null) {
							throw new IllegalArgumentException("duplicate condition entry: "+ condit);
							
						}
						mapper.put(condit, value);
					}
				} else {
					// replay character, nothing needs to be done in these states
					idx--;
				}
				state=newState;
			} else {
				if (chr!=0) {
					buffer.append(chr);
				}
			}
		}
		// Text after the last ')' or an unclosed '(' ends in another state and is rejected.
		if (state!=CLOSEPAREN_STATE) {
			throw new IllegalArgumentException("syntax error in conditional add string");
		}
		if (mapper.isEmpty()) {
			throw new IllegalArgumentException("conditional add string does not contain any conditions");
		}
	}

	/**
	 * Function that looks up the value associated to the given condition
	 */
	public String getMapField(String condition) {
		// The lookup is exact. Conditions were trimmed when parsed, so input with surrounding
		// spaces does not match and yields the empty string.
		String value=mapper.get(condition);
		if (value==null) {
			// no value, put empty string
			value=emptyStr;
		}
		return value;
	}
	
	@Override
	public boolean isValid() {
		// The default constructor leaves field at -1, so the config is invalid until setConfig
		// succeeds.
		if (field>= 0 && mapper.size()>0) {
			return true;
		}
		return false;
	}
}
