/*
 * Stores a graph whose vertices and edges are arbitrary caller objects, each mapped to an inner
 * wrapper. Each CMVertex keeps sets of its outgoing and incoming CMEdge wrappers, and every
 * mutation and query goes through getVertex, which creates a vertex on first mention. An
 * undirected edge is a single CMEdge placed in the outgoing and incoming sets of both ends, so
 * removal clears both sets of both ends. Edge keys are unique: adding an existing key replaces the
 * old edge.
 */
package com.drasalor.common.tools.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMGraph<V, E> {

    /**
     * These maps are keyed by the caller's objects, so their equals and hashCode decide identity;
     * CMVertex and CMEdge do not override equals and so compare by reference.
     */
    private final Map<V, CMVertex> vertices;
    private final Map<E, CMEdge> edges;

    // ===========================================================================

    public CMGraph() {
        vertices = new HashMap<V, CMVertex>();
        edges = new HashMap<E, CMEdge>();
    }

    // ===========================================================================

    public void add(V vertex) {
        add(vertex, null, null);
    }

    public void add(V from, V to, E e) {
        add(from, to, e, CMEdgeType.DIRECTED);
    }

    /**
     * A from vertex is registered even when to or e is null, which is how add(vertex) creates an
     * isolated vertex; with a null e both ends are registered but no edge is made.
     */
    public void add(V from, V to, E e, CMEdgeType type) {
        final CMVertex fromVertex = getVertex(from);
        if (to == null)
            return;
        final CMVertex toVertex = getVertex(to);
        if (e == null)
            return;
        // Re-adding a key first detaches the old wrapper from its former ends, so the edge moves
        // instead of existing twice.
        if (edges.containsKey(e))
            removeEdge(e);
        final CMEdge edge = new CMEdge(fromVertex, toVertex, e);
        edges.put(e, edge);
        fromVertex.outgoing.add(edge);
        toVertex.incoming.add(edge);
        // The same wrapper goes into all four sets; for a self-loop the sets receive it again,
        // which a HashSet ignores.
        if (type == CMEdgeType.UNDIRECTED) {
            toVertex.outgoing.add(edge);
            fromVertex.incoming.add(edge);
        }
    }

    // ===========================================================================

    public int getVertexCount() {
        return vertices.size();
    }

    public List<V> getVertices() {
        return new ArrayList<V>(vertices.keySet());
    }

    // ===========================================================================

    public int getEdgeCount() {
        return edges.size();
    }

    public List<E> getEdges() {
        return new ArrayList<E>(edges.keySet());
    }

    // ===========================================================================

    /**
     * @param from
     * @param to
     * @return edge
     */
    public E getEdge(V from, V to) {
        return getEdge(from, to, CMEdgeType.DIRECTED);
    }

    /**
     * @param from
     * @param to
     * @param type
     *            DIRECTED to look for edges leading from vertex1 to vertex2,
     *            UNDIRECTED to also look for edges leading from vertex2
     *            back to vertex1
     * @return e
     */
    public E getEdge(V from, V to, CMEdgeType type) {
        // Querying unknown vertices registers them, as a side effect of getVertex.
        E e = null;
        final CMVertex fromVertex = getVertex(from);
        final CMVertex toVertex = getVertex(to);

        // A directed edge from→to is present in both to's incoming and from's outgoing sets; an
        // undirected edge between the two matches in either direction. With parallel edges, the
        // first hit in hash order wins.
        for (CMEdge edge : toVertex.incoming) {
            if (fromVertex.outgoing.contains(edge)) {
                e = edge.e;
                break;
            }
        }

        // Falls back to a directed edge running the other way, to→from.
        if (e == null && type == CMEdgeType.UNDIRECTED) {
            for (CMEdge edge : toVertex.outgoing) {
                if (fromVertex.incoming.contains(edge)) {
                    e = edge.e;
                    break;
                }
            }
        }
        return e;
    }

    public List<V> getNeighbours(V from) {
        final List<V> neighbours = getOutgoing(from);
        // Each incoming neighbour is added once, but duplicates already in the outgoing list
        // (parallel edges) stay.
        for (V v : getIncoming(from))
            if (!neighbours.contains(v))
                neighbours.add(v);
        return neighbours;
    }

    /**
     * Retrieves the target vertices of all outgoing edges of a vertex.
     * 
     * @param from
     * @return
     */
    public List<V> getOutgoing(V from) {
        // Returns a fresh list, so callers may change it, as getNeighbours does.
        final CMVertex fromVertex = getVertex(from);
        return fromVertex.getOutgoing();
    }

    /**
     * Retrieves the source vertices of all incoming edges of a vertex.
     * 
     * @param from
     * @return
     */
    public List<V> getIncoming(V from) {
        final CMVertex fromVertex = getVertex(from);
        return fromVertex.getIncoming();
    }

    // ===========================================================================

    public void removeEdge(E e) {
        final CMEdge edge = edges.remove(e);
        if (edge != null) {
            // Both ends clear both of their sets, because an undirected edge sits in all four.
            edge.from.removeEdge(edge);
            edge.to.removeEdge(edge);
        }

    }

    public void removeVertex(V vertex) {
        final CMVertex removed = vertices.remove(vertex);
        if (removed != null) {
            // Iterates over copies, since removeEdge shrinks these very sets while the loop runs;
            // the vertex has already left the map, but its wrapper still reaches every neighbour
            // through the edges.
            for (CMEdge edge : new HashSet<CMEdge>(removed.outgoing))
                removeEdge(edge.e);
            for (CMEdge edge : new HashSet<CMEdge>(removed.incoming))
                removeEdge(edge.e);
        }
    }

    // ===========================================================================

    private CMVertex getVertex(V v) {
        // The map is the only registry, and vertices created here stay until removeVertex.
        CMVertex vertex = vertices.get(v);
        if (vertex == null) {
            vertex = new CMVertex(v);
            vertices.put(v, vertex);
        }
        return vertex;
    }

    // ===========================================================================

    private class CMVertex {

        final V vertex;
        final Set<CMEdge> outgoing;
        final Set<CMEdge> incoming;

        // ---------------------------------------------------------------------

        CMVertex(V vertex) {
            this.vertex = vertex;
            outgoing = new HashSet<CMEdge>();
            incoming = new HashSet<CMEdge>();
        }

        // ---------------------------------------------------------------------

        void removeEdge(CMEdge e) {
            // For a directed edge only one of these sets holds it, so the other removal does
            // nothing.
            outgoing.remove(e);
            incoming.remove(e);
        }

        // ---------------------------------------------------------------------

        List<V> getOutgoing() {
            final List<V> ov = new ArrayList<V>(outgoing.size());
            for (CMEdge edge : outgoing) {
                // The reverse side of an undirected edge names its other end, not this vertex
                // itself. Self-loops are kept.
                ov.add(edge.to == this ? edge.from.vertex : edge.to.vertex);
            }
            return ov;
        }

        /**
         * Mirrors getOutgoing: for an undirected edge seen from its from end, the other end is to.
         */
        List<V> getIncoming() {
            final List<V> iv = new ArrayList<V>(incoming.size());
            for (CMEdge edge : incoming) {
                iv.add(edge.from == this ? edge.to.vertex : edge.from.vertex);
            }
            return iv;
        }

        // ---------------------------------------------------------------------

        @Override
        public String toString() {
            return "CMVertex[" + vertex + "]";
        }
    }

    // ===========================================================================

    private class CMEdge {

        final CMVertex from;
        final CMVertex to;
        final E e;

        // ---------------------------------------------------------------------

        CMEdge(CMVertex from, CMVertex to, E e) {
            this.from = from;
            this.to = to;
            this.e = e;
        }

        // ---------------------------------------------------------------------

        @Override
        public String toString() {
            return "CMEdge[" + from + " -> " + to + "]";
        }
    }

    // ===========================================================================

    @Override
    public String toString() {
        return "CMGraph[|V|=" + vertices.size() + ",|E|=" + edges.size() + "]";
    }

}
