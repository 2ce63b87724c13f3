package com.drasalor.common.tools.message;

/**
 * <h2>Interface IMsg</h2>
 * <p/>
 * Basisinterface fuer alle Nachrichten
 * <p/>
 */
public interface IMsg {
}
