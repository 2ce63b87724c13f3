/*
 * Builds and measures queues of preprocessing steps. buildQueue turns step configurations into a
 * queue in a fixed type order, merging the configurations of most kinds into one shared step per
 * kind. The delete helpers collect, into one delete configuration, the field indexes the
 * configurations report through addDelete, minus a keep list. addToQueue inserts a single step
 * where it does not clash with the field count changes of the steps already queued. minFieldCount,
 * addFields and getMaxAdd walk a queue summing each step's added and removed fields, giving the
 * figures QueueProcessor checks records against.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.List;

public class QueueUtilities
{
	private QueueUtilities()
	{}

	/**
	 * builds a queue of preprocessing steps by passing through a list of preprocessing step 
	 * configurations
	 * 
	 * @param configList
	 *            list of preprocessing step configurations
	 * @return queue of preprocessing steps
	 */
	public static List<AbstractPreprocessStep> buildQueue(List<AbstractStepConfig> configList)
	{
		if (configList == null)
		{
			throw new IllegalArgumentException("configList must not be null");
		}
		List<AbstractPreprocessStep> queue = new ArrayList<AbstractPreprocessStep>();
		TranslatorPreprocessStep translator = null;
		CombinePreprocessStep combinator = null;
		CombiListPreprocessStep combiList = null;
		ConditAddPreprocessStep conditAdd = null;
		AssignListPreprocessStep assignList = null;
		DeleteStepConfig deleteConfig = null;
		int idx;
		// The first pass puts every valid decimal-setting step ahead of all others, in
		// configuration order.
		for (idx = 0; idx < configList.size(); idx++)
		{
			AbstractStepConfig config = configList.get(idx);
			if (config.isValid())
			{
				// always at front
				if (config instanceof DecimalSetStepConfig)
				{
					DecimalSetPreprocessStep decimalSetter = new DecimalSetPreprocessStep(
						(DecimalSetStepConfig) config);
					queue.add(decimalSetter);
				}
			}
		}
		for (idx = 0; idx < configList.size(); idx++)
		{
			AbstractStepConfig config = configList.get(idx);
			// Invalid configurations are skipped in both passes; decimal setters were already
			// queued by the first pass.
			if (config.isValid() && !(config instanceof DecimalSetStepConfig))
			{
				// handle immediately
				if (config instanceof TrimmerStepConfig)
				{
					TrimmerPreprocessStep trimmer = new TrimmerPreprocessStep(
						(TrimmerStepConfig) config);
					queue.add(trimmer);
				}
				else if (config instanceof ScriptingStepConfig)
				{
					ScriptingPreprocessStep scripting = new ScriptingPreprocessStep();
					scripting.setConfig((ScriptingStepConfig) config);
					queue.add(scripting);
				}
				// collect multiple commands for later common steps
				else if (config instanceof TranslatorStepConfig)
				{
					// Translators, combines, combi-lists, conditional adds and assign lists each
					// collect all their configs into one shared step, which is queued after the
					// loop rather than at the config's position.
					if (translator == null)
					{
						translator = new TranslatorPreprocessStep();
					}
					translator.addConfig((TranslatorStepConfig) config);
				}
				else if (config instanceof CombineStepConfig)
				{
					if (combinator == null)
					{
						combinator = new CombinePreprocessStep();
					}
					combinator.addConfig((CombineStepConfig) config);
				}
				else if (config instanceof CombiListStepConfig)
				{
					if (combiList == null)
					{
						combiList = new CombiListPreprocessStep();
					}
					combiList.addConfig((CombiListStepConfig) config);
				}
				else if (config instanceof ConditAddStepConfig)
				{
					if (conditAdd == null)
					{
						conditAdd = new ConditAddPreprocessStep();
					}
					conditAdd.addConfig((ConditAddStepConfig) config);
				}
				else if (config instanceof AssignListStepConfig)
				{
					if (assignList == null)
					{
						assignList = new AssignListPreprocessStep();
					}
					assignList.addConfig((AssignListStepConfig) config);
				}
				else if (config instanceof DeleteStepConfig)
				{
					// All delete configs merge their field lists into a single config, so only one
					// delete step is built, and it is queued last.
					if (deleteConfig == null)
					{
						deleteConfig = new DeleteStepConfig();
					}
					deleteConfig.addFields(((DeleteStepConfig) config).getFields());
				}
				else if (!(config instanceof EndDetectStepConfig))
				{
					throw new RuntimeException("Unknown step configuration");
				}
			}
		}
		// Merged steps follow the trimmers and scripts in this fixed order: translator,
		// conditional add, combi-list, combine, assign list, delete. Their order in the config
		// list does not matter.
		if (translator != null)
		{
			queue.add(translator);
		}
		if (conditAdd != null)
		{
			queue.add(conditAdd);
		}
		if (combiList != null)
		{
			queue.add(combiList);
		}
		if (combinator != null)
		{
			queue.add(combinator);
		}
		if (assignList != null)
		{
			queue.add(assignList);
		}
		if (deleteConfig != null)
		{
			DeletePreprocessStep deletor = new DeletePreprocessStep(deleteConfig);
			queue.add(deletor);
		}
		return queue;
	}

	/**
	 * constructs a configuration of the type delete for a number of fields which are not used in 
	 * the preprocessing steps
	 * 
	 * @param configList
	 *            list of all preprocessing steps
	 * @param noDeleteArr
	 *            array of field indexes to keep
	 * @return delete configuration
	 */
	public static DeleteStepConfig getDeleteConfig(List<AbstractStepConfig> configList,
		IntArray noDeleteArr)
	{
		// A null list yields null here, whereas addDeleteConfig rejects it.
		if (configList == null)
		{
			return null;
		}
		IntArray delArr = new IntArray();
		DeleteStepConfig deleteConfig = null;

		for (int idx = 0; idx < configList.size(); idx++)
		{
			// Each configuration adds its own entries to delArr through addDelete.
			configList.get(idx).addDelete(delArr);
		}
		if ((noDeleteArr != null) && (noDeleteArr.size() > 0))
		{
			// Indexes listed in noDeleteArr are taken out of the collected set before deciding
			// whether a delete config is needed.
			delArr.remove(noDeleteArr);
		}

		// Null is returned when nothing is left to delete, and addDeleteConfig then appends
		// nothing.
		if (delArr.size() > 0)
		{
			deleteConfig = new DeleteStepConfig(delArr.getArray());
		}
		return deleteConfig;
	}

	/**
	 * appends a delete configuration to a list of configurations for preprocessing steps 
	 * which delete all fields with field indexes which are not used in the preprocessing and 
	 * are not contained in the exception list
	 * 
	 * @param configList
	 *            list of configurations to which the delete configuration will be added
	 * @param noDeleteArr
	 *            list of exceptions of field indexes which not to remove
	 */
	public static void addDeleteConfig(List<AbstractStepConfig> configList, IntArray noDeleteArr)
	{
		if (configList == null)
		{
			throw new IllegalArgumentException("configList must not be null");
		}
		DeleteStepConfig deleteConfig = getDeleteConfig(configList, noDeleteArr);
		if (deleteConfig != null)
		{
			configList.add(deleteConfig);
		}
	}

	/**
	 * adds a step to a queue at the right position. Depending on the type of the step, position 
	 * 0 is provided (at the beginning) or the end (if fields are only deleted) or the first 
	 * position in front of a step that conflicts with the way the new step changes the field count.
	 * 
	 * @param queue
	 *            queue of preprocessing steps
	 * @param processStep
	 *            preprocessing step to add
	 */
	public static void addToQueue(List<AbstractPreprocessStep> queue, AbstractPreprocessStep processStep)
	{
		if ((queue == null) || (processStep == null))
		{
			return;
		}

		int idx;
		if (processStep instanceof DecimalSetPreprocessStep)
		{
			idx = 0;
		}
		else if ((processStep.removeFields() > 0) && (processStep.addFields() == 0))
		{
			idx = queue.size();
		}
		else
		{
			// A step that neither adds nor removes stops at the first step that adds or removes. A
			// pure adder stops at the first step that removes. A step that both adds and removes
			// stops at the first pure deleter. E.g. for the queue [translator adding 1, delete
			// removing 2], a neutral step goes to 0 and an adder to 1.
			for (idx = 0; idx < queue.size(); idx++)
			{
				boolean abort; 
				if (processStep.removeFields() == 0)
				{
					abort = (processStep.addFields() == 0 ? queue.get(idx).addFields() > 0
							|| queue.get(idx).removeFields() > 0 : queue.get(idx).removeFields() > 0); 
				}
				else
				{
					abort = queue.get(idx).removeFields() > 0 && queue.get(idx).addFields() == 0; 
				}
				if (abort)
				{
					break;
				}
			}
		}
		// When the scan found no conflict, idx equals the queue size and the step is appended.
		if (idx >= queue.size())
		{
			queue.add(processStep);
		}
		else
		{
			queue.add(idx, processStep);
		}
	}

	public static int minFieldCount(List<AbstractPreprocessStep> queue)
	{
		// Starting at -1 makes an empty queue, or one whose steps all report -1, return 0.
		int minIdx = -1;
		if (queue != null)
		{
			int addFields = 0;
			for (int idx = 0; idx < queue.size(); idx++)
			{
				// A step's highest field index is shifted back by the net fields earlier steps
				// added, since those fields need not be in the input. E.g. step A reads index 3
				// and adds 1, then step B reads index 5: 5-1=4 beats 3, so 5 fields are needed.
				int curMin = queue.get(idx).getMaxIndex()-addFields;
				if (curMin > minIdx)
				{
					minIdx = curMin;
				}
				addFields += queue.get(idx).addFields();
				addFields -= queue.get(idx).removeFields();
			}
		}
		return minIdx + 1;
	}

	/**
	 * Net change is the sum of added minus removed fields over all steps, and can be negative.
	 */
	public static int addFields(List<AbstractPreprocessStep> queue)
	{
		int addFields = 0;
		if (queue != null)
		{
			for (int idx = 0; idx < queue.size(); idx++)
			{
				addFields += queue.get(idx).addFields();
				addFields -= queue.get(idx).removeFields();
			}
		}
		return addFields;
	}

	public static int getMaxAdd(List<AbstractPreprocessStep> queue)
	{
		int maxAdd = 0;
		int addFields = 0;
		if (queue != null)
		{
			for (int idx = 0; idx < queue.size(); idx++)
			{
				// A step's adds are counted before its removes, so a peak inside a step counts.
				// E.g. A adds 2, B adds 1 and removes 3, C adds 2: the totals after adding are 2,
				// 3, 2, so the result is 3.
				addFields += queue.get(idx).addFields();
				if (addFields > maxAdd)
				{
					maxAdd = addFields;
				}
				addFields -= queue.get(idx).removeFields();
			}
		}
		return maxAdd;
	}
}
