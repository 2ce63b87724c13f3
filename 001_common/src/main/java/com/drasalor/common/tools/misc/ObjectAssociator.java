/*
 * Keeps a one-to-one pairing between two sets of objects in two mirrored HashMaps, so either side
 * can look up its partner. put and the remove methods update both maps together, so that each
 * alpha and each beta appears in at most one pair.
 */
package com.drasalor.common.tools.misc;

import java.util.HashMap;

/**
 * Association algorithm.
 */
public class ObjectAssociator {

    private HashMap alphaBeta = new HashMap();
    private HashMap betaAlpha = new HashMap();

    /**
     * Put alpha,beta objects into Hashmaps.
     *
     * @param alpha
     * @param beta
     */
    public void put(Object alpha, Object beta) {
        // Clearing old pairs for both sides first keeps the mapping one-to-one: after put(a, b),
        // put(a, c) drops b, and a later put(d, c) drops a.
        if (alphaBeta.containsKey(alpha))
            removeByAlpha(alpha);
        if (betaAlpha.containsKey(beta))
            removeByBeta(beta);
        alphaBeta.put(alpha, beta);
        betaAlpha.put(beta, alpha);
    }

    /**
     * Remove the beta object from the alpha.
     *
     * @param alpha
     */
    public void removeByAlpha(Object alpha) {
        Object beta = alphaBeta.remove(alpha);
        // A missing alpha makes remove return null, so the mirror map is left untouched.
        if (beta != null)
            betaAlpha.remove(beta);
    }

    /**
     * Remove the alpha object from the beta.
     *
     * @param beta
     */
    public void removeByBeta(Object beta) {
        Object alpha = betaAlpha.remove(beta);
        if (alpha != null)
            alphaBeta.remove(alpha);
    }

    /**
     * Return set of alpha as array.
     *
     * @return Object[]
     */
    public Object[] getAlphas() {
        // The returned arrays are snapshots; changing them does not touch the maps.
        return alphaBeta.keySet().toArray();
    }

    /**
     * Return set of beta values as array.
     *
     * @return Object[]
     */
    public Object[] getBetas() {
        return betaAlpha.keySet().toArray();
    }

    /**
     * Return beta value for alpha.
     *
     * @param alpha
     * @return Object
     */
    public Object getBetaForAlpha(Object alpha) {
        return alphaBeta.get(alpha);
    }

    /**
     * Return alpha value for beta.
     *
     * @param beta
     * @return Object
     */
    public Object getAlphaForBeta(Object beta) {
        return betaAlpha.get(beta);
    }

}
