/*
 * Runs the compiled scripts of one ScriptingStepConfig against a record. The fields are exposed to
 * the script engine through a variable resolver shared with the executor, and assigned variables
 * are copied back into the array after each script. Each script's "result" fills a new slot behind
 * the existing fields.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.scripting.CMExecutor;
import com.drasalor.common.tools.types.IntArray;
import com.drasalor.common.tools.types.LBArray;

public class ScriptingPreprocessStep extends AbstractPreprocessStep
{
	private ScriptingStepConfig config = null;
	private PreprocVariableResolver variableResolver = new PreprocVariableResolver();
	private CMExecutor executor = new CMExecutor(null, variableResolver);
	
	public void setConfig(ScriptingStepConfig config)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Configuration must not be null");
		}
		this.config = config;
	}

	@Override
	public int addFields()
	{
		int add = 0;
		if (config != null)
		{
			add = config.getAddFields();
		}
		return add;
	}

	@Override
	public int getMaxIndex()
	{
		int max = 0;
		if (config != null)
		{
			max = config.getMaxIndex();
		}
		return max;
	}

	@Override
	public String[] process(String[] data, int size) throws ComoException
	{
		// number of result fields already appended behind the existing fields
		int dIdx = 0;
		if (data == null)
		{
			throw new IllegalArgumentException("Data must not be null");
		}
		data = adaptSize(data, size);
		variableResolver.setFieldCount(size);
		variableResolver.setData(data);
		// setOffset per script uses the same index the config set while compiling that script, so
		// names resolve as they did at compile time.
		for (int idx=0; idx<config.getScriptCount(); idx++)
		{
			variableResolver.setOffset(idx);
			LBArray code = config.getCode(idx);
			IntArray variables = config.getVariables(idx);
			executor.execute(code);
			for (int vIdx=0; vIdx<variables.size(); vIdx++)
			{
				int variable = variables.get(vIdx);
				String varName;
				if (variable < 0)
				{
					varName = "result";
					// size is not raised here, so the n-th result across all scripts goes to
					// size+n-1; e.g. with size 6 the first result goes to data[6] and the second
					// to data[7].
					variable = size+dIdx;
					dIdx++;
				}
				else
				{
					// Only indexes below the incoming field count may be overwritten; appended
					// result slots cannot be targeted by field name.
					if (variable >= size)
					{
						throw new ComoException("Scripting destination variable out of range", ErrorType.CONFIGURATION_ERROR);
					}
					// Field index v is read back as variable f(v+1), so index 0 is f1.
					varName = "f"+String.valueOf(variable+1);
				}
				String result = executor.getVariableValue(varName);
				data[variable] = result;
			}
		}
		return data;
	}
}
