/*
 * An axis-aligned float rectangle, stored as its top-left corner plus width and height, from which
 * edges, corner and centre anchor points (as GraphicsViewPair), the size and geometric tests are
 * derived. A negative width or height marks it empty, and isEmpty, getArea and getUnion rely on
 * that. getIntersection, getUnion and the moveTo methods use raw floats. isOverlapping and
 * isEnclosing first round every coordinate to an int and test on those.
 */
package com.drasalor.common.tools.types;

public class GraphicsViewRect implements Comparable<GraphicsViewRect> {
    public float x;
    public float y;
    public float width;
    public float height;

    // definition of move mode paramter for moveTo()

    public final static int CENTER = 0;
    public final static int TOPLEFT = 1;
    public final static int TOPRIGHT = 2;
    public final static int BOTLEFT = 3;
    public final static int BOTRIGHT = 4;
    public final static int TOPCENTER = 5;
    public final static int LEFTCENTER = 6;
    public final static int RIGHTCENTER = 7;
    public final static int BOTCENTER = 8;
    /**
     * LEFT, TOP, RIGHT and BOTTOM match no branch in moveTo(gvp, point), so passing them places
     * the rectangle as TOPLEFT does.
     */
    public final static int LEFT = 11;
    public final static int TOP = 12;
    public final static int RIGHT = 13;
    public final static int BOTTOM = 14;


    public GraphicsViewRect()
    {x=0.0f; y=0.0f; width=0.0f; height=0.0f;}

    public GraphicsViewRect(float  x, float  y,
                            float  width, float  height)
    {this.x=x; this.y=y; this.width=width; this.height=height;}

    public GraphicsViewRect(GraphicsViewRect r)
    {x=r.x; y=r.y; width=r.width; height=r.height;}

    public void copy(GraphicsViewRect r)
    {x=r.x; y=r.y; width=r.width; height=r.height;}

    /**
     * Only a negative extent makes a rectangle empty. A zero-width or zero-height rectangle is not
     * empty; its area is just 0.
     */
    public boolean isEmpty(){
        return ((right()<left()) || (bottom()<top()));
    }

    /**
     * Setting both extents to -1 makes right() < left() and bottom() < top(), which isEmpty
     * detects.
     */
    public void setEmpty(){width = -1.0f; height = -1.0f;}

    public float getArea()
    {float area = 0.0f;
        if (!isEmpty()) area = width * height;
        return area;}

    // bounding edges
    public float left(){return x;}
    public float right(){return x+width;}
    public float top(){return y;}
    public float bottom(){return y+height;}

    // corner-based range borders
    public GraphicsViewPair topLeft(){return (new GraphicsViewPair(x, y));}
    public GraphicsViewPair topRight(){return (new GraphicsViewPair(x+width, y));}
    public GraphicsViewPair bottomLeft(){return (new GraphicsViewPair(x, y+height));}
    public GraphicsViewPair bottomRight(){return (new GraphicsViewPair(x+width, y+height));}
    // center-based range borders
    public GraphicsViewPair center(){return (new GraphicsViewPair(x+width/2.0f, y+height/2.0f));}
    public GraphicsViewPair leftCenter(){return (new GraphicsViewPair(x, y+height/2.0f));}
    public GraphicsViewPair topCenter(){return (new GraphicsViewPair(x+width/2.0f, y));}
    public GraphicsViewPair rightCenter(){return (new GraphicsViewPair(x+width, y+height/2.0f));}
    public GraphicsViewPair bottomCenter(){return (new GraphicsViewPair(x+width/2.0f, y+height));}
    // size
    public GraphicsViewPair size(){return (new GraphicsViewPair(width, height));}


    public boolean contains(GraphicsViewPair gvp){
        // All four edges are inclusive. When width or height is negative, no point passes, because
        // x <= px <= x+width cannot hold.
        return (x<=gvp.x)&&(gvp.x<=x+width) && (y<=gvp.y)&&(gvp.y<=y+height);
    }

    /**
     * Takes the larger left/top and the smaller right/bottom. For (0,0,10,10) and (5,5,10,10) the
     * result is x=5, y=5, w=5, h=5. Disjoint rectangles give a negative width or height, so the
     * result reports isEmpty.
     */
    public GraphicsViewRect getIntersection(GraphicsViewRect gvr){
        GraphicsViewRect intersection = new GraphicsViewRect();
        intersection.x = (x>gvr.x? x : gvr.x);
        intersection.y = (y>gvr.y? y : gvr.y);
        intersection.width = (right()<gvr.right()? right() : gvr.right()) - intersection.x;
        intersection.height = (bottom()<gvr.bottom()? bottom() : gvr.bottom()) - intersection.y;
        return intersection;
    }

    public boolean intersects(GraphicsViewRect gvr){
        GraphicsViewRect intersection = getIntersection(gvr);
        // The test uses strictly positive extents, so rectangles that only share an edge or a
        // corner do not intersect.
        return (intersection.width>0.0f)&&(intersection.height>0.0f);
    }

    public GraphicsViewRect getUnion(GraphicsViewRect gvr){
        // Returns the non-empty operand object itself rather than a new rectangle, so changes to
        // the result also change that operand.
        if (isEmpty()) return gvr;
        if (gvr.isEmpty()) return this;

        GraphicsViewRect result = new GraphicsViewRect();
        result.x = (x<gvr.x? x : gvr.x);
        result.y = (y<gvr.y? y : gvr.y);
        result.width = (right()>gvr.right()? right() : gvr.right()) - result.x;
        result.height = (bottom()>gvr.bottom()? bottom() : gvr.bottom()) - result.y;
        return result;
    }

    /**
     * Places the top-left corner at the given point and keeps the size. It returns this so that
     * calls can be chained.
     */
    public GraphicsViewRect moveTo(GraphicsViewPair gvp) {
        x = gvp.x;
        y = gvp.y;
        return this;
    }

    /**
     * Moves the chosen anchor onto gvp. With width 10, height 4, CENTER and gvp (20,30): x = 20-5
     * = 15 and y = 30-2 = 28.
     */
    public GraphicsViewRect moveTo(GraphicsViewPair gvp, int point) {
        x = gvp.x;
        y = gvp.y;
        if((point==TOPCENTER)||(point==CENTER)||(point==BOTCENTER)){
            x -= width/2.0f;
        } else if((point==TOPRIGHT)||(point==RIGHTCENTER)||(point==BOTRIGHT)){
            x -= width;
        }
        if((point==LEFTCENTER)||(point==CENTER)||(point==RIGHTCENTER)){
            y -= height/2.0f;
        } else if((point==BOTLEFT)||(point==BOTCENTER)||(point==BOTRIGHT)){
            y -= height;
        }
        return this;
    }

    public String toString()
    {
        return ("x,y: "+x+", "+y+"  w,h: "+width+", "+height);
    }

    @Override
    public int compareTo(GraphicsViewRect o) {
        // Orders by x, then y, then width, then height.
        int c = Float.compare(x, o.x);
        if (c == 0) c = Float.compare(y, o.y);
        if (c == 0) c = Float.compare(width, o.width);
        if (c == 0) c = Float.compare(height, o.height);
        return c;
    }

    /**
     * Compares the four floats with ==, exactly and without tolerance. A null argument gives
     * false.
     */
    public boolean equalsGraphicsViewRect(GraphicsViewRect o) {
        return (o != null) && ((o == this)
                || ((o.x == x) &&  (o.y == y) && (o.width == width) && (o.height == height) ));
    }

    /**
     * The minimum overlap, in rounded units, that two rectangles need on each axis to count as
     * overlapping.
     */
    private static final int OVERLAP_DIFFERENCE = 2;

    /**
     * Checks, if the current GraphicsViewRect is overlapping with the other one
     */
    public boolean isOverlapping(final GraphicsViewRect other) {
        if (other == null) {
            return false;
        } else {
            int thisX = Math.round(this.x);
            int thisY = Math.round(this.y);
            int thisWidth = Math.round(this.width);
            int thisHeight = Math.round(this.height);

            int otherX = Math.round(other.x);
            int otherY = Math.round(other.y);
            int otherWidth = Math.round(other.width);
            int otherHeight = Math.round(other.height);

            // The right edge of this must reach at least 2 past other's left edge, and other's
            // right edge must reach at least 2 past this left edge. With this at x=0 and width 10:
            // other at x=8 passes (10-2 >= 8), but other at x=9 fails.
            if (((thisX+thisWidth - OVERLAP_DIFFERENCE) >= otherX) && ((otherX+otherWidth) >= (thisX+OVERLAP_DIFFERENCE))) {
                if (((thisY+thisHeight - OVERLAP_DIFFERENCE) >= otherY) && ((otherY+otherHeight) >= (thisY+OVERLAP_DIFFERENCE))) {
                        return true;
                    } else {
                        return false;
                    }
            } else {
                return false;
            }
        }

    }


    /**
     * Checks, if the current GraphicsViewRect encloses the point
     */
    public boolean isEnclosing(GraphicsViewPair point) {
        if (point != null) {

            // The rectangle and the point are both rounded before the inclusive edge test. So a
            // point at x=10.4 rounds to 10 and counts as inside a rectangle with x=0 and width 10.
            int thisX = Math.round(this.x);
            int thisY = Math.round(this.y);
            int thisWidth = Math.round(this.width);
            int thisHeight = Math.round(this.height);

            int pointX = Math.round(point.x);
            int pointY = Math.round(point.y);

            if (thisX <= pointX && (thisX+thisWidth) >= pointX) {
                if (thisY <= pointY && (thisY+thisHeight) >= pointY) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else {
            return true;
        }

    }

}
