package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration string for the Combine Preprocessing step. This class and the CombineStep class process strings of the form:
 * %1;something%2;
 * This means that field 1 of the input data will be concatenated with the string "something" to get the first field of the output data. Field 2 from the input data is the second field of the output data.
 * If the fields of the input data are denoted by fields[i], then the string
 * %2;i%1;ama%3;hr
 * may be processed to
 * <Field 2>i<Field 1>ama<Field 3>hr
 * Moreover, after a string the next field must be denoted by a % sign, and anything else, like another ; is counted as a string that will be in the output.
 *
 */
public class CombineStepConfig extends AbstractStepConfig {
	/** which parsing state we are in: part of the string to be included as-is in output */
	private static final int PART_STATE=0;
	/** which parsing state we are in: a % sign, possibly starting a field */
	private static final int PERCENT_STATE=1;
	/** which parsing state we are in: a field number */
	private static final int FIELD_STATE=2;
	/** which parsing state we are in: a ; delineating a field or string */
	private static final int DELIM_STATE=3;
	/** empty string. this is used whenever we are to copy a field but not add anything to it, because for the purposes 
	 * of the parser, an empty string counts as a string and the reuslt will be a copy of a field */
	private static final String emptyStr="";

	/** Array containing the strings edge to edge */
	private String[] parts=null;
	/** Array containing the field positions of the input string */
	private int[] fields=null;

	/**
	 * Default constructor. Sets everything to null
	 */
	public CombineStepConfig() {
	}

	/**
	 * Constructor that takes the configuration string directly
	 * 
	 * @param config the configuration string
	 * @throws IllegalArgumentException if the configuration string is invalid
	 */
	public CombineStepConfig(String config) {
		parseString(config);
	}

	/**
	 * Parses the configuration string and put the separate strings and fields in the 
	 * two arrays. The algorithm works by having a state machine that denotes the current mode the string is in
	 * The string is processed character by character, which is made difficult by the fact that we end up in the
	 * next state by encountering a character, yet the previous state needs that character to complete its processing as well.
	 * In order to ease this, we have two state variables: One that indicates the current state, and another that indicates the
	 * next state, for the character being processed.
	 * Everytime we change states, a decision is taken what to do with the characters that have been processed so far (because 
	 * when we make a change state based on a character, the remainder of the effects of that character is processed in the new state).
	 * As the string is processed the information is put in the right field and string arrays.
	 */
	private void parseString(String config) {
		if (config==null) {
			throw new IllegalArgumentException("config string must not be null");
		}
		// partArr always ends with one more entry than fieldArr: the text before each field, plus
		// the trailing text. For example, "%1;something%2;" gives parts ["", "something", ""] and
		// fields [1, 2].
		List<String> partArr=new ArrayList<String>();
		IntArray fieldArr=new IntArray();
		char chr;

		int state=PART_STATE;
		int newState;
		int field=0;
		StringBuilder buffer=new StringBuilder();
		boolean addString=false;

		// Runs one step past the end with chr set to '\0'. This lets the last field and the
		// trailing text be flushed by the same code as a mid-string state change.
		for (int idx=0;idx<=config.length();idx++)
		{
			if (idx<config.length()) {
				chr=config.charAt(idx);
			} else {
				chr='\0';
			}
			newState=state;
			// detect next state. We want to ditch whatever is last generated each loop and in case of end of config string, when 
			// processing remainder, not have to have a check for every case. So instead, set the last character to null, which is ignored, and continue processing
			switch (state) {
				case PART_STATE:
					if (chr=='%') {
						newState=PERCENT_STATE;
					}
					break;
				case PERCENT_STATE:
					// detect field numbers in case of %1 and in case of %/some-text, detect some-text
					if (chr>='0' && chr<='9') {
						newState=FIELD_STATE;
					} else {
						newState=PART_STATE;
					}
					break;
				case FIELD_STATE:
					// number already in field
					if (chr>='0' && chr<='9') {

					} else if (chr==';') {
						// A ; only ends the field and is dropped. It is needed when literal digits
						// follow: "%1;2" is field 1 then text "2", while "%12" is field 12.
						newState=DELIM_STATE;
					} else if (chr=='%') {
						// the ; maybe omitted in case of %23%
						newState=PERCENT_STATE;
					} else {
						// Any other character also ends the field and starts literal text, so
						// "%1a" needs no ;.
						newState=PART_STATE;
					}
					break;
				case DELIM_STATE:
					// after the delimiter a new string starts, which may directly begin with the next field
					newState=PART_STATE;
					if (chr=='%') {
						newState=PERCENT_STATE;
					}
					break;
			}
			// final state logic. This is reached every character, but only after the validations take place so that 
			// the values are entered after the string is completed
			addString=false;
			if (state!=newState) {
				// we're changing state
				// we need to part the string every time the state changes, but we also need to make sure the % that started the string goes with it,
				// so we don't process the logic based on the current state but the new state. 
				// the actions taken are always based on what the state was changing from instead of what it's changing to
				if (state==FIELD_STATE) {
					// previous state was field state, we have a new field number in field
					fieldArr.add(field);
					field=0;
				}
				if (newState==FIELD_STATE) {	
					// we're starting a field. save the string we just used.
					addString=true;
				}
				if (newState==PART_STATE && state==PERCENT_STATE) {	
					// a % not followed by a digit is literal text; for %% the second % is appended below
					// the addString flag is already false
					if (chr!='%') {
						// For example, "%a" yields "%a", a trailing % yields "%", and "%%" yields
						// a single "%".
						buffer.append('%'); 
					}
				}
				state=newState;
			}

			// this is the current state and the logic around it.
			if (chr!='\0') {
				// valid character, lets process it
				if (state==PART_STATE) {
					buffer.append(chr);
				} else if (state==FIELD_STATE) {
					// Digits accumulate in decimal, so "%12" gives field 12. The number is stored
					// as written, with no shift to a zero-based index.
					field*=10;
					field+=chr-'0';
				}
			} else {
				// empty character, this means end of string, clean up remainder
				addString=true;
			}
			if (addString) {
				// something before the ending char in one of the 2 important states
				// write the string we've been accumulating
				if (buffer.isEmpty()) {
					partArr.add(emptyStr);
				} else {
					partArr.add(buffer.toString());
				}
				buffer.setLength(0);
			}
		}

		// A string with text but no %<digit>, such as "abc", is rejected.
		if (fieldArr.isEmpty()) {
			throw new IllegalArgumentException("config string does not contain fields");
		}
		// The arrays are only assigned here, after both checks. If parsing throws, the previous
		// configuration stays in place.
		fields=fieldArr.toArray();
		parts=partArr.toArray(new String[partArr.size()]);
	}

	/**
	 * Method that is used to set the configuration
	 */
	public void setConfig(String config) {
		parseString(config);
	}

	/**
	 * Field count. How many fields will be in the output data 
	 * 
	 * @return the number of fields generated by the Combine step
	 */
	public int fieldCount() {
		if (fields!=null) {
			return fields.length;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the highest field referenced by the step. 
	 * 
	 * @return the highest field index referenced by the step
	 */
	public int maxField() {
		// Stays -1 when no fields are set.
		int max = -1;

		for (int idx = 0; idx < fieldCount(); idx++) {
			if (fields[idx] > max) {
				max = fields[idx];
			}
		}
		return max;
	}

	@Override
	public void addDelete(IntArray delArr) {
		if (fields!=null) {
			// Adds every input field referenced by the config. Nothing is added before a string
			// has been parsed.
			delArr.addAllUni(fields);
		}
	}

	/**
	 * If the configuration has been set and has at least one field
	 */
	@Override
	public boolean isValid() {
		return (fieldCount()>0);
	}

	/**
	 * Method that returns the position of a field in the configuration string
	 * 
	 * @param idx the index of the field. Count starts at 0
	 * @return the field number
	 */
	public int getField(int idx) {
		if (idx>=fieldCount()) {
			throw new IndexOutOfBoundsException();
		}
		return fields[idx];
	}

	/**
	 * This step internal. Returns a part of the string at the given position. This is used by the step object
	 * Count starts at 0, so getPart(fieldCount()) will return the ending portion
	 * 
	 * @param idx the portion to return
	 * @return the string
	 */
	public String getPart(int idx) {
		// idx may equal fieldCount() because parts holds one more entry than fields: the text
		// after the last field.
		if (idx > fieldCount()) {
			throw new IndexOutOfBoundsException();
		}
		return parts[idx];
	}
}
