/*
 * Holds the reply header that matches a request: request id, command id, error code, vendor error
 * code and error text, serialized through DBTypes. write and read use one fixed field order:
 * request id as integer, command id as small int, the two error codes as integers, then the text
 * as varchar. The constructors and setErrorText turn a null text into an empty string, so a header
 * built or set through them always has text to write. toString adds the command's name via
 * CommandIds.
 */
package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the common header for all responses
 */

public class ResponseHeader implements Header
{
	private int 		_nRequestId;
	private short 		_nCommandId;
	private	int 		_nErrorCode;
	private int			_nVendorErrorCode;
	/**
	 * The error message
	 */
	private	String 		_aErrorText;
	
	/**
	 * The vendor code is not assigned here but, as an int field, starts at 0, so a default header
	 * writes all-zero codes and an empty text.
	 */
	public ResponseHeader()
	{
		_nRequestId  =0;
		_nCommandId  = 0;
		_nErrorCode  = 0;

		_aErrorText  = new String();
	}

	/**
	 * A null error text becomes "", keeping write from handing null to writeRDbVarChar.
	 */
	public ResponseHeader(int nRequestId, short nCommandId, int nErrorCode, int nVendorErrorCode, String aErrorText)
	{
		_nRequestId = nRequestId;
		_nCommandId = nCommandId;
		_nErrorCode = nErrorCode;
		_nVendorErrorCode = nVendorErrorCode;
		_aErrorText = aErrorText;
		if ( _aErrorText == null ) _aErrorText = "";
	}

	public void write(DataOutputStream aOut) throws IOException 
	{
		DBTypes.writeRDbInteger(aOut, _nRequestId);
		DBTypes.writeRDbSmallInt(aOut,  _nCommandId);
		DBTypes.writeRDbInteger(aOut, _nErrorCode);
		DBTypes.writeRDbInteger(aOut, _nVendorErrorCode);

		DBTypes.writeRDbVarChar(aOut, _aErrorText);

	}
	
	/**
	 * Must mirror write field by field; swapping any two reads would shift every later field, e.g.
	 * the command id would be taken from the first bytes of the error code.
	 */
	public void read(DataInputStream aIn) throws IOException 
	{
		_nRequestId  = DBTypes.readRDbInteger(aIn);
		_nCommandId  = DBTypes.readRDbSmallInt(aIn);
		_nErrorCode  = DBTypes.readRDbInteger(aIn);
		_nVendorErrorCode  = DBTypes.readRDbInteger(aIn);
		_aErrorText  = DBTypes.readRDbVarChar(aIn);
	}
	
	public String toString()
	{
		return new String("ResponseHeader." + 
							" RequestId: " + _nRequestId +
							" CommandId: " + _nCommandId + "(" + CommandIds.getRDbCmdText(_nCommandId) + ")" +
							" Errorcode: " + _nErrorCode +
							" Vendorcode: "  + _nVendorErrorCode +
							" Errortext: " + _aErrorText);
	}
	
	/**
	 * @return Returns the _nRequestId.
	 */
	public int getRequestId() 
	{
		return _nRequestId;
	}

	/**
	 * @return Returns the _nCommandId.
	 */
	public short getCommandId() 
	{
		return _nCommandId;
	}

	/**
	 * @return Returns the _nErrorCode.
	 */
	public int getErrorCode() 
	{
		return _nErrorCode;
	}
	
	public int getVendorErrorCode() 
	{
		return _nVendorErrorCode;
	}
	
	/**
	 * @return Returns the _aErrorText.
	 */
	public String getErrorText()
	{
		return _aErrorText;
	}

	/**
	 * @param nRequestId The _nRequestId to set.
	 */
	public void setRequestId(int nRequestId) 
	{
		_nRequestId = nRequestId;
	}

	/**
	 * @param nCommandId The _nCommandId to set.
	 */
	public void setCommandId(short nCommandId) 
	{
		_nCommandId = nCommandId;
	}
	
	public void setErrorCode(int nErrorCode) 
	{
		_nErrorCode = nErrorCode;
	}

	public void setVendorErrorCode(int nErrorCode) 
	{
		_nVendorErrorCode = nErrorCode;
	}

	/**
	 * @param aErrorText The _aErrorText to set.
	 */
	public void setErrorText(String aErrorText) 
	{
		_aErrorText = aErrorText;
		if ( _aErrorText == null ) _aErrorText = "";
	}
}
