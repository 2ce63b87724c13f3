/*
 * Bind stage of a multi-row select chain. Each bind call adds data sets to the shared
 * DataSetSelector and returns this, so binds can be chained. groupBy and orderBy record grouping
 * or ordering on that same selector and move the chain on to SelectGroup or SelectSort. Every step
 * changes one selector object, which execute later reads, so calls made before execute all shape
 * the query.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class SelectBind<T extends AbstractDataSet> extends SelectExecute<T> 
{
  SelectBind(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
  
  
  
  public <U extends AbstractDataSet> SelectBind<T> bind(List<U> dataSets)
  {
    selector.add(dataSets);
    return this;
  }
  
  
  
  
  public <U extends AbstractDataSet> SelectBind<T> bind(U... dataSets)
  {
    selector.add(dataSets);
    return this;
  }

  
  
  
  /**
   * Each class is turned into an instance by DataSetAllocator before it is added, and an empty
   * argument list adds nothing.
   */
  @SafeVarargs
  public final <U extends AbstractDataSet> SelectBind<T> bind(Class<U>... clss) throws ComoException
  {
    for (Class<U> cls : clss)
    {
      U dataSet = DataSetAllocator.getInstance(cls);
      selector.add(dataSet);
    }
    
    return this;
  }

  
  
  public <U extends AbstractDataSet> SelectGroup<T> groupBy(Class<U> cls, int... fields) throws ComoException
  {
    U dataSet = DataSetAllocator.getInstance(cls);
    selector.addDataSetsGrouping(dataSet, fields);
    return new SelectGroup<T>(this.cls, selector);
  }
  
  
  
  
  
  public <U extends AbstractDataSet> SelectSort<T> orderBy(Class<U> cls, int... fields) throws ComoException
  {
    U dataSet = DataSetAllocator.getInstance(cls);
    selector.addDataSetsOrdering(dataSet, fields);
    return new SelectSort<T>(this.cls, selector);
  }
}
