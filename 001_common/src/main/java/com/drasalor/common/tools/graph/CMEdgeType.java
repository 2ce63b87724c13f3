package com.drasalor.common.tools.graph;

/**
 * An UNDIRECTED edge is a single edge object stored in both the outgoing and incoming sets of both
 * endpoints.
 */
public enum CMEdgeType {

    /** a directed edge: (v1, v2) != (v2, v1) */
    DIRECTED,

    /** an undirected edge: (v1, v2) == (v2, v1) */
    UNDIRECTED;
    
    
}
