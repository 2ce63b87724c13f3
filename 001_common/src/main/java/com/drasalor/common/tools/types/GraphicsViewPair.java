/*
 * Mutable x,y float pair whose public fields are updated in place; both default to zero.
 */
package com.drasalor.common.tools.types;

public class GraphicsViewPair
{
	public float x;
	public float y;
	
	public GraphicsViewPair()
	{
		x = 0;
		y = 0;
	}
	
	public GraphicsViewPair( float x, float y )
	{
		this.x = x;
		this.y = y;
	}
	
	@Override
	public String toString()
	{
		// For example, (1.5, 2) renders as "x,y: 1.5, 2.0".
		return "x,y: " + x + ", " + y;
	}
}
