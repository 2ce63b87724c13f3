/*
 * Reads HTTP Basic credentials from a request's Authorization header and checks them either with a
 * caller-supplied function or against a remote validation endpoint. checkAuthorization passes the
 * header to checkUser, which asks extractCredentials for a user and password pair and only then
 * calls the function; on failure it sends a 401 with a Basic challenge. extractLoginToken decodes
 * a Base64 token that carries no scheme prefix, and checkUserWithLink maps the endpoint's status
 * codes to true, false or a password-policy exception.
 */
package com.drasalor.common.tools.servlet.security;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.http.HttpBasicAuthentication;
import com.drasalor.common.tools.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BiFunction;

public class CMHttpSecurityHelper 
{
	public static final String BASIC_AUTH 				= "Basic";
	public static final String AUTHORIZATION_HEADER 	= "Authorization";
	public static final String AUTHORIZATION_TOKEN_HEADER = "Authorization-Token";
	
	public static boolean checkAuthorization(HttpServletRequest request, HttpServletResponse response,
			 								BiFunction<String, String, Boolean> checkUserFunction)
	{
		String auth = request.getHeader(AUTHORIZATION_HEADER);
		
		try
		{
			if(checkUser(auth, checkUserFunction))
				return true;
			
			// The challenge header has to be set before sendError, which commits the response; the
			// scheme is sent upper-cased as BASIC.
			response.setHeader("WWW-Authenticate", BASIC_AUTH.toUpperCase()+" realm=\"test\"");
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		}
		catch(IOException e)
		{
			// Only the IOException from sendError is wrapped; an IllegalArgumentException from the
			// Base64 decoder passes through unchanged.
			throw new RuntimeException("Error during Authorization", e);
		}
		return false;
	}
	
	public  static boolean checkUser(String auth, BiFunction<String, String, Boolean> checkUserFunction)
	{
		String[] values = extractCredentials(auth);
		
		// The length check comes first, so the function is never called when no pair could be
		// extracted.
		if(values.length == 2 && checkUserFunction.apply(values[0], values[1]))
			return true;
		
		return false;
	}
	
	public static String[] extractCredentials(String auth)
	{	
		if(auth == null ) return new String[0];
	 
	    // The prefix check ignores case, so basic and BASIC are both accepted, and a space must
	    // follow the scheme.
	    if ( !auth.toUpperCase().startsWith(BASIC_AUTH.toUpperCase() + " ") )
	    	return new String[0];
	  
	    // Cuts the five characters of the scheme and trims the space and any surrounding
	    // whitespace, leaving only the Base64 part.
	    String base64Credentials = auth.substring(BASIC_AUTH.length()).trim(); 
	    if(base64Credentials.isEmpty()) return new String[0];
	    
	    byte[] credDecoded = Base64.getDecoder().decode(base64Credentials);
    	String credentials = new String(credDecoded, StandardCharsets.UTF_8);
        
	    if(!credentials.isEmpty())
	    {
		    // The limit of 2 splits at the first colon only, so user:pa:ss gives user and pa:ss.
		    String[] values = credentials.split(":", 2);
		    if(values.length == 2) return values;
	    }

	    return new String[0];
	}
	
	public static String[] extractLoginToken(String auth)
	{	
		if(auth == null ) return new String[0];
	 
	    byte[] credDecoded = Base64.getDecoder().decode(auth);
	    String credentials = new String(credDecoded, StandardCharsets.UTF_8);
	        
	    if(!credentials.isEmpty())
	    {
		    String[] values = credentials.split(":", 2);
		    if(values.length == 2) return values;
	    }
	    return new String[0];
	}
	
	public static boolean checkUserWithLink(String linkUrl, String user, String password) throws ComoException
	{
		HttpURLConnection con = null;
		
		try 
		{
			URL url = new URL(linkUrl + "/link/v1/access/validate");
			con = (HttpURLConnection) url.openConnection();
		    con.setRequestMethod("GET");
		    con.setRequestProperty("Accept", "text/plain");
		    con.setRequestProperty(AUTHORIZATION_HEADER, HttpBasicAuthentication.getHeader(user, password));
		    
		    // Reading the response code sends the request; 550 and 551 are treated as
		    // password-policy answers.
		    switch(con.getResponseCode())
		    {
		    case 200:
		    	return true;
		    	
		    case 401:
		    	return false;
		    
		    case 550: //  rdb db password policy for password rule does not match 
		    	throw  new ComoException("Password does not match the current password policy."
		    			  , ErrorType.RDB_INVALID_PASSWORD);
		        
		    case 551: //  rdb db password policy for password expired 
		    	throw  new ComoException("Your password must be changed in configured intervals."
		    			  , ErrorType.RDB_PASSWORD_EXPIRED);
		    
		    default:
		    	return false;
		    }   
		} 
		catch (ComoException e)
		{
			// The password policy answers reach the caller.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, such as a malformed URL or a connection error, is logged with the
			// user name and counts as a rejection.
			Logger.DATABASE.error("Connection for user " + user + " failed.", e);
			return false;
		} 
		finally 
		{
			if (con != null) con.disconnect();
		}
	}
}
