/*
 * Holds a private CMResourceTest.TextCarrier created when the object is constructed.
 */
package com.drasalor.common.resource;

class TextCarrierCarrier
{
    private CMResourceTest.TextCarrier carrier = new CMResourceTest.TextCarrier();
}
