package com.drasalor.common.tools.misc;

/**
 * A class allowing to coordinate several other components using this class as mediator.
 */
public abstract class Mediator {

    /**
     * Initializes the mediator, especially all components that are used as collaborators
     * in another components.
     * @throws Exception in case of an component initialization error.
     */
    public abstract void initialize() throws Exception;

    /**
     * Coordinates the given message to the specific components and performs a certain action.
     * @param msgId the unique identifier of the sent message
     * @param data the data contained in the message
     * @throws Exception in case of an error which occurred during processing of the message
     */
    public abstract void processMessage(int msgId, Object data) throws Exception;
}
