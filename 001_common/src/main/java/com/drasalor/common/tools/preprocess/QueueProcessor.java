/*
 * Holds a list of preprocessing steps and applies them in list order to one record of string
 * fields. Each step gets the array returned by the step before it, together with the running field
 * count. setQueue caches the figures QueueUtilities derives from the queue. processData uses them
 * to reject short records and to grow the array once, up front.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

/**
 * Runs the preprocessing steps of a queue in the order given by the queue. The minimum
 * number of fields needed, the number of fields added in total and the maximum number of
 * additional fields are determined when the queue is set.
 */
public class QueueProcessor
{
	private List<AbstractPreprocessStep> queue = null;
	/**
	 * Minimum number of fields a record needs, as returned by QueueUtilities.minFieldCount; zero
	 * for an empty queue.
	 */
	private int minCount;
	private int addCount;
	/**
	 * Peak number of fields the queue holds beyond the input at any point, which sets the spare
	 * room processData reserves.
	 */
	private int maxAdd;
	
	public QueueProcessor()
	{
		minCount = 0;
		addCount = 0;
		maxAdd = 0;
	}

	public QueueProcessor(List<AbstractPreprocessStep> queue)
	{
		setQueue(queue);
	}
	
	public void setQueue(List<AbstractPreprocessStep> queue)
	{
		minCount = 0;
		addCount = 0;
		maxAdd = 0;
		if (queue == null)
		{
			throw new IllegalArgumentException("queue must not be null");
		}
		this.queue = queue;
		
		minCount = QueueUtilities.minFieldCount(queue);
		addCount = QueueUtilities.addFields(queue);
		maxAdd = QueueUtilities.getMaxAdd(queue);
	}

	public int getMinCount()
	{
		return minCount;
	}

	public int getAddCount()
	{
		return addCount;
	}

	public int getMaxAdd()
	{
		return maxAdd;
	}

	/**
	 * runs all steps of the queue on the data fields
	 * 
	 * @param data
	 *            data fields
	 * @param size
	 *            fields in data to consider
	 * @return modified array of data field (maybe other reference than data)
	 * @throws ComoException
	 *             error in a preprocessing step
	 */
	public String[] processData(String[] data, int size) throws ComoException
	{
		if (data == null)
		{
			throw new IllegalArgumentException("Data must not be null");
		}
		if (size < minCount)
		{
			throw new RuntimeException("Not enough fields in data record");
		}
		if (queue == null)
		{
			throw new RuntimeException("queue not set");
		}
		// Only the first size entries are copied; e.g. length 10, size 8 and maxAdd 3 give a new
		// array of 11 with slots 8 to 10 empty.
		if (size+maxAdd > data.length)
		{
			String[] newData = new String[size+maxAdd];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}

		for (int idx = 0; idx < queue.size(); idx++)
		{
			AbstractPreprocessStep processStep = queue.get(idx);
			data = processStep.process(data, size);
			// A step returning null ends the queue, and null is handed back to the caller.
			if (data == null)
			{
				break;
			}
			// size tracks the field count after each step, because later steps see the fields that
			// earlier ones added or removed.
			size += processStep.addFields();
			size -= processStep.removeFields();
		}

		return data;
	}
}
