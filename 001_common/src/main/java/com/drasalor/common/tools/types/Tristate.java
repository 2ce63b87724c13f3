/*
 * Holds one of three states, true, false or neutral, with neutral as the default and for a null
 * Boolean; the setters switch the state in place, and equals, hashCode and toString all derive
 * from that single state code.
 */
package com.drasalor.common.tools.types;

public class Tristate
{
    private static final int _0 = 0;
    private static final int _1 = 1;
    private static final int _Z = 2;
    private int state;


    public Tristate()
    {
        this(_Z);
    }


    public Tristate(final boolean state)
    {
        this(state ? _1 : _0);
    }


    public Tristate(final Boolean state)
    {
        this(null == state ? _Z : (state.booleanValue() ? _1 : _0));
    }


    private Tristate(final int state)
    {
        this.state = state;
    }


    /**
     * Neutral matches neither value, so is(true) and is(false) both return false for it.
     */
    public boolean is(final boolean value)
    {
        return !isNeutral() && (isTrue() == value);
    }


    public boolean isTrue()
    {
        return (_1 == state);
    }


    public void setTrue()
    {
        state = _1;
    }


    public boolean isNeutral()
    {
        return state == _Z;
    }


    public void setNeutral()
    {
        state = _Z;
    }


    public boolean isFalse()
    {
        return (_0 == state);
    }


    public void setFalse()
    {
        state = _0;
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Gives 31 + state, i.e. 31, 32 or 33.
        result = prime * result + state;
        return result;
    }


    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a Tristate.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Tristate other = (Tristate) obj;
        if (state != other.state) {
            return false;
        }
        return true;
    }


    @Override
    public String toString()
    {
        if (isTrue()) {
            return "1";
        }
        else if (isFalse()) {
            return "0";
        }
        // Only the neutral code reaches here, printed as Z.
        return "Z";
    }
}
