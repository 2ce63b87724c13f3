package com.drasalor.common.interconnect;

import com.drasalor.common.tools.debug.Assert;
import com.drasalor.common.tools.misc.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * A command message consisting of a type and its parameters.
 */
public final class CommandWithParams
{
  public final String type;
  private final String[] attributeNames;
  private final String[] attributeValues;

  /**
   * Used by deserialize. The arrays are stored as given, and null becomes an empty array.
   */
  private CommandWithParams(final String string, final String[] names, final String[] parameters)
  {
    type = string;
    Assert.isNotNull(type);
    Assert.isTrue((names == null ? 0 : names.length) ==
      (parameters == null ? 0 : parameters.length),
      "Invalid attribute count");
    
    if (names == null)
    {
      attributeNames = new String[0];
    }
    else
    {
      attributeNames = names;
    }
    
    if (parameters == null)
    {
      attributeValues = new String[0];
    }
    else
    {
      attributeValues = parameters;
    }
  }

  public CommandWithParams(final CommandTypeEnum commandType, final String[] parameter)
  {
    // A null type fails here with NullPointerException before the assert is reached.
    type = commandType.name();
    Assert.isNotNull(commandType);
    Assert.isTrue(commandType.paramCount() ==
                  (parameter == null
                   ? 0
                   : parameter.length),
                  "Invalid attribute count");

    // Shares the enum's name array. Names always match the type's declared order.
    this.attributeNames = commandType.paramNames;

    if (parameter == null)
    {
      this.attributeValues = new String[0];
    }
    else
    {
      this.attributeValues = parameter;
    }
  }
  
  /**
   * Test if the command is of a certain type.
   *
   * @param commandType the type to test
   * @return <code>true</code> if the command is of the tested type.
   */
  public final boolean isOfType(final CommandTypeEnum commandType)
  {
    // Compares by name, since type may hold any string from deserialize.
    return type.equals(commandType.name());
  }
  
  /**
   * Gets the command type.
   *
   * @return the command type
   */
  public final CommandTypeEnum getCommandType()
  {
    // Throws for a type string that is not an enum constant.
    return CommandTypeEnum.deserialize(type);
  }
  
  /**
   * Gets the number of parameters of the command.
   *
   * @return the number of parameters
   */
  public final int getParamCount()
  {
    // Names and values have equal length, as both constructors assert.
    return attributeNames.length;
  }
  
  /**
   * Gets the name of the parameter at the given index.
   *
   * @param index the index of the parameter.

   * @return the name of the parameter at the given index or <code>""</code> in the
   * index is outside the index range.
   */
  public final String getParamName(final int index)
  {
    if (index < 0 || attributeNames.length <= index ||
        attributeNames[index] == null)
    {
      return "";
    }
    return attributeNames[index];
  }
  
  /**
   * Gets the value of the parameter at the given index.
   *
   * @param index the index of the parameter.

   * @return the value of the parameter at the given index or <code>""</code> in the
   * index is outside the index range.
   */
  public final String getParamValue(final int index)
  {
    if (index < 0 || attributeValues.length <= index ||
        attributeValues[index] == null)
    {
      return "";
    }
    return attributeValues[index];
  }

  @Override
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(type);
    buf.append(' ');
    for (int i = 0; i < attributeValues.length; i++)
    {
      buf.append(getParamName(i)).append('=').
        append(getParamValue(i)).append(' ');
    }
    return buf.toString();
  }

  /**
   * Format is type, a space, then enquote(name)=enquote(value) followed by ',' for each parameter.
   * With no parameters the result is the type and a space.
   */
  public final String serialize()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(type);
    buf.append(' ');
    for (int i = 0; i < attributeValues.length; i++)
    {
      buf.append(StringTools.enquote(getParamName(i)));
      buf.append('=');
      buf.append(StringTools.enquote(getParamValue(i)));
      buf.append(',');
    }
    return buf.toString();
  }

  public final static CommandWithParams deserialize(final String string)
  {
    try
    {
      // command type
      int pos = string.indexOf(' ');
      String name = string.substring(0, pos);
      int pos2 = 0;

      final String type = name;
      Assert.isNotNull(type);

      final List<String> names = new ArrayList<String>();
      final List<String> parameters = new ArrayList<String>();
      String attr = string.substring(pos+1);
      pos = attr.indexOf(',');
      // Only segments ending in ',' are read. Text after the last ',' is ignored.
      while (pos > -1)
      {
        name = attr.substring(0,pos);
        pos2 = name.indexOf('=');
        names.add(StringTools.dequote(name.substring(0,pos2)));
        parameters.add(StringTools.dequote(name.substring(pos2+1)));
        if (attr.length() == pos)
        {
          pos = -1;
          attr = null;
        }
        else
        {
          attr = attr.substring(pos+1);
          pos = attr.indexOf(',');
        }
      }

      return new CommandWithParams(type,
                                   names.toArray(new String[names.size()]),
                                   parameters.toArray(new String[parameters.size()]));
    }
    catch (Throwable th)
    {
      Assert.fail("String has wrong format: " + string);
      return null;
    }
  }

}
