package com.drasalor.common.tools.types;

/**
 * The basic class for objects in a client runtime base class.\<br>
 * The base class may be isolated, bound to a registry or bound to a registry and any existing ::BO
 * object.
 *
 */
public interface CMObject
{

}
