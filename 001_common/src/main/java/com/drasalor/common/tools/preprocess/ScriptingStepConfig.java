/*
 * Collects preprocessing scripts, compiling each with CMParser through one shared
 * PreprocVariableResolver and recording which record fields it writes and reads. The destination
 * range check in addScript applies only if setFieldCount was called first, since fieldCount stays
 * -1 until then. Each script that assigns result raises addFields, and maxIndex tracks the highest
 * field index any script needs; package callers read both, and scripts are fetched by position.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.scripting.CMExecutor;
import com.drasalor.common.tools.scripting.CMParser;
import com.drasalor.common.tools.types.IntArray;
import com.drasalor.common.tools.types.LBArray;

import java.util.ArrayList;
import java.util.List;

public class ScriptingStepConfig extends AbstractStepConfig
{
	private static class ScriptConfig
	{
		private String script;
		private LBArray code;
		private IntArray variables;
		private boolean addField;
		private int maxVar;
		
		private ScriptConfig(String script, LBArray code) throws ComoException
		{
			String[] varNames = CMExecutor.getAssignedVars(code);
			this.script = script;
			this.code = code;
			this.variables = new IntArray();
			this.variables.setSortFlag(true);
			this.addField = false;
			this.maxVar = -1;
			for (int idx=0; idx<varNames.length; idx++)
			{
				String varName = varNames[idx];
				// The name result marks a field appended to the record, kept in variables as -1.
				if (varName.equals("result"))
				{
					addField = true;
					variables.addUni(-1);
				}
				else
				{
					int fIdx = PreprocVariableResolver.getVarIdx(varName);
					// Names the resolver maps to a negative index are not counted as effects of
					// the script.
					if (fIdx >= 0)
					{
						variables.addUni(fIdx);
					}
				}
			}
			// A script that writes neither result nor any field changes nothing, so it is
			// rejected.
			if (variables.isEmpty() == true)
			{
				throw new ComoException("Script has no efect: "+script, ErrorType.CONFIGURATION_ERROR);
			}
			varNames = CMExecutor.getUsedVars(code);
			for (int idx=0; idx<varNames.length; idx++)
			{
				String varName = varNames[idx];
				int fIdx = PreprocVariableResolver.getVarIdx(varName);
				if (fIdx > maxVar)
				{
					maxVar = fIdx;
				}
			}
		}
		
		/**
		 * Returns the last entry of variables, which the constructor ensures is not empty; if
		 * result is the only assignment this is -1 and passes any range check.
		 */
		private int getMaxAssign()
		{
			return variables.get(variables.size()-1);
		}
		
		/**
		 * Larger of the last assigned index (0 if none) and maxVar shifted down by earlierResults;
		 * e.g. last assigned 3, maxVar 6, earlierResults 2 gives 4.
		 */
		private int getMaxIndex(int earlierResults)
		{
			int max = 0;
			if (variables.size() > 0)
			{
				max = variables.get(variables.size()-1);
			}
			if (maxVar - earlierResults > max)
			{
				max = maxVar - earlierResults;
			}
			return max;
		}
	}
	
	private List<ScriptConfig> scriptList = new ArrayList<ScriptConfig>();
	private int fieldCount = -1;
	private int addFields = 0;
	private int maxIndex = 0;
	private PreprocVariableResolver variableResolver = new PreprocVariableResolver();

	int getAddFields()
	{
		return addFields;
	}
	
	int getMaxIndex()
	{
		return maxIndex;
	}
	
	@Override
	public boolean isValid()
	{
		if (scriptList.size() > 0)
		{
			return true;
		}
		return false;
	}

	public void setFieldCount(int fieldCount)
	{
		this.fieldCount = fieldCount;
		variableResolver.setFieldCount(this.fieldCount);
	}
	
	public void addScript(String script) throws ComoException
	{
		// The resolver is told how many scripts were added before this one.
		variableResolver.setOffset(scriptList.size());
		CMParser parser = new CMParser(null, variableResolver);
		LBArray code = parser.compile(script);
		ScriptConfig scriptConfig = new ScriptConfig(script, code);
		// With fieldCount 5, a script writing field 7 is rejected; with no field count set the
		// check is skipped.
		if (fieldCount > 0
				&& scriptConfig.getMaxAssign() >= fieldCount)
		{
			throw new ComoException("Scripting destination variable out of range", ErrorType.CONFIGURATION_ERROR);
		}
		
		// a field read from an earlier script's result is no field the record must have; with a
		// field count, only a field at or beyond it is such a result
		int curMaxIndex = scriptConfig.getMaxIndex(fieldCount > 0 && scriptConfig.maxVar < fieldCount ? 0 : addFields);
		// Counted only after curMaxIndex is computed, so a script's own result is not subtracted
		// from its own index.
		if (scriptConfig.addField == true)
		{
			addFields++;
		}
		if (curMaxIndex > maxIndex)
		{
			maxIndex = curMaxIndex;
		}
		scriptList.add(scriptConfig);
	}

	public int getScriptCount()
	{
		return scriptList.size();
	}
	
	public String getScript(int idx)
	{
		return scriptList.get(idx).script;
	}
	
	public final LBArray getCode(int idx)
	{
		return scriptList.get(idx).code;
	}
	
	public final IntArray getVariables(int idx)
	{
		return scriptList.get(idx).variables;
	}
}
