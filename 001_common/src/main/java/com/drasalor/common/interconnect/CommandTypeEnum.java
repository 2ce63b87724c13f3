package com.drasalor.common.interconnect;

/**
 * Enum of possible command types.
 * A command type determines the parameters (name) of a command.
 */
public enum CommandTypeEnum 
{
  /**
   * Parameter names are positional. Values passed to CommandWithParams must follow this order, and
   * the Login indices in InteractionStaticStrings rely on it.
   */
  Login(new String[] {"user","crpw","viewset"}),
  ShowModule(new String[] {"name","kty"}),
  SelectData(new String[] {"datatype","key"});
  
  /**
   * CommandWithParams keeps a reference to this array, so it must never be modified.
   */
  final String[] paramNames;
  
  private CommandTypeEnum(final String[] paramNames)
  {
    this.paramNames = paramNames;
  }
  
  /**
   * Reads the number of expected parameters of the command type.
   *
   * @return the number of expected parameters
   */
  public int paramCount()
  {
    if (paramNames == null)
    {
      return 0;
    }
    return paramNames.length;
  }
  
  /**
   * Gets the name of the parameter at the given index.
   *
   * @param index the index of the parameter.
   * @return the name of the parameter or <code>""</code> if the index is invalid.
   */
  public String getParamName(final int index)
  {
    if (index < 0 || paramCount() <= index)
    {
      return "";
    }
    return paramNames[index];
  }
  
  /**
   * Deserializes a command type
   *
   * @param string the command type as string
   * @return the command type
   */
  static CommandTypeEnum deserialize(final String string)
  {
    // Case-sensitive. Unknown names throw IllegalArgumentException and null throws
    // NullPointerException.
    return CommandTypeEnum.valueOf(string);
  }
}
