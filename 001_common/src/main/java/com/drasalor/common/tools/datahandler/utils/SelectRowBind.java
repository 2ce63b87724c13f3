/*
 * Bind stage of a single-row select chain. Each bind call adds data sets to the shared
 * DataSetSelector and returns this for chaining. groupBy and orderBy record grouping or ordering
 * on that same selector and move the chain on to SelectGroup or SelectSort. Because all steps
 * change one selector, everything set up before execute applies when the single row is fetched.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class SelectRowBind<T extends AbstractDataSet> extends SelectRowExecute<T> 
{
  SelectRowBind(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
  
  
  
  public <U extends AbstractDataSet> SelectRowBind<T> bind(List<U> dataSets)
  {
    selector.add(dataSets);
    return this;
  }

  
  
  @SafeVarargs
  public final <U extends AbstractDataSet> SelectRowBind<T> bind(U... dataSets)
  {
    selector.add(dataSets);
    return this;
  }

  
  
  /**
   * Each class is turned into an instance by DataSetAllocator before it is added, and an empty
   * argument list adds nothing.
   */
  public <U extends AbstractDataSet> SelectRowBind<T> bind(Class<U>... clss) throws ComoException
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
    return new SelectGroup<>(this.cls, selector);
  }
  
  
  public <U extends AbstractDataSet> SelectSort<T> orderBy(Class<U> cls, int... fields) throws ComoException
  {
    U dataSet = DataSetAllocator.getInstance(cls);
    selector.addDataSetsOrdering(dataSet, fields);
    return new SelectSort<>(this.cls, selector);
  }  
}
