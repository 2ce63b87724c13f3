/*
 * Maps each condition kind to a fixed int code, and getEnum turns a code back into its constant by
 * a linear search, returning null when no constant carries that code.
 */
package com.drasalor.common.tools.types;

public enum ConditionEnum {
    
	Default(0),
	Equal(1),
	NotEqual(2), 
	Less(3), 
	Greater(4),
	LessOrEqual(5),
	GreaterOrEqual(6),
	BitAnd(7),
	BitOr(8),
	Increase(9),
	Decrease(10),
	Like(11),
	Upper(12);
    
    public final int value;
    private static ConditionEnum[] enums = null;
    
    ConditionEnum(final int value) {
    	this.value = value;
    }
    
    public static ConditionEnum getEnum(final int value) {
        // values() returns a new array on each call, so it is cached on first lookup and later
        // lookups reuse it.
        if (null == enums) {
            enums = ConditionEnum.values();
        }
        for (int i=0;i<enums.length;i++) {
            if (enums[i].value == value)
                return enums[i];
        }
        return null;
    }    
}
