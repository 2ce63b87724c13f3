/*
 * Declares a class without any members, so it offers no behavior.
 */
package com.drasalor.common.tools.collections;

public class Arrays2 {
}
