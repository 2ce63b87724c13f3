/*
 * Holds an error message and an optional Throwable and turns them into text: a cause chain with
 * one line per throwable, and a full stack trace. Both texts are built on first request and cached
 * in fields, and setShowErrorClasses drops the caches so the next request rebuilds them. Before
 * either text is built, root causes of servlet and JSP exceptions are linked into the standard
 * cause chain so that getCause reaches them. toString joins the message, the chain and, when class
 * names are shown, the stack trace.
 */
package com.drasalor.common.tools.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

public class ErrorBean
{

	public static final String ID = "error";
	
	private String errorMessage ;
	
	private final Throwable error;
	
	public void setErrorMessage( final String value ){
		this.errorMessage = value;
	}
	
	public String getErrorMessage(){
		return this.errorMessage;
	}
	
	public Throwable getError(){
		return this.error;
	}

	/**
	 * Cached result of createErrorMessages; null until first built, and stays null while there is
	 * no error.
	 */
	private String errorMessages = null;
	
	public String getErrorMessages(){
		return createErrorMessages();
	}

	private String stacktrace = null;
	
	public String getStacktrace(){
		return createStacktrace();
	}
	
	
	private boolean showErrorClasses = true;
	
	/**
	 * The cached chain text depends on this flag, so the caches are cleared to force a rebuild.
	 */
	public void setShowErrorClasses( final boolean value ) {
		this.showErrorClasses = value;
		this.errorMessages = null;
		this.stacktrace = null;
	}
	
	public ErrorBean(){
		this( "" );
	}

	public ErrorBean( final String errorMessage )
	{
		this.errorMessage = errorMessage;
		this.error = null;
	}


	public ErrorBean( final Throwable error )
	{
		this.error = error;
		// The message comes from the throwable itself, or stays null when no throwable is given.
		this.errorMessage = ( error != null ? error.getMessage() : null );
	}

	public ErrorBean( final String errorMessage, final Throwable error )
	{
		this.errorMessage = errorMessage;
		this.error = error;
	}

	@Override
	public String toString() {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter( sw );
		
		pw.println( getErrorMessage() );
		// Without a throwable only the message line is printed.
		if ( this.error != null ) {
			pw.println( getErrorMessages() );
			if ( this.showErrorClasses ) {
				pw.println( getStacktrace() );
			}
		}
		
		return sw.toString();
	}
	
	
	private String createErrorMessages() {
		if ( this.errorMessages == null
				&& this.error != null ) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter( sw );
			
			// Linking root causes first lets writeError follow getCause through servlet and JSP
			// wrappers.
			patchRootCauses( this.error );
			
			writeError( pw, this.error );
			
			this.errorMessages = sw.getBuffer().toString();
		}
		
		return this.errorMessages;
	}
	
	private String createStacktrace() {
		if ( this.stacktrace == null
				&& this.error != null ) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter( sw );
			
			patchRootCauses( this.error );
			
			this.error.printStackTrace( pw );
			
			this.stacktrace = sw.getBuffer().toString();
		}
		return this.stacktrace;
	}
	
	
	// links the root causes of servlet and JSP exceptions into the standard cause chain
	private static void patchRootCauses( final Throwable error ){
		if ( error instanceof ServletException
				|| error instanceof JspException
				) {
			final Throwable rootCause = ( error instanceof ServletException
					? ( ( ServletException )error ).getRootCause()
					: ( ( JspException )error ).getRootCause()
					);
			// initCause is only tried when no cause is set yet, so an existing cause is kept.
			if ( error.getCause() == null
					&& rootCause != null ) {
				error.initCause( rootCause );
			}
		}

		// Recurses into the cause whether or not it was just linked, patching every level of the
		// chain.
		final Throwable cause = error.getCause();
		if ( cause != null ) {
			patchRootCauses( cause );
		}
	}

	
	private void writeError( final PrintWriter out, final Throwable error ) {
		if ( error != null ) {
			final Throwable cause = error.getCause();
			
			final String errorClassname = error.getClass().getName();
			// A null message prints as an empty text rather than "null".
			final String message = ( error.getMessage() != null ? error.getMessage() : "" );
			if ( this.showErrorClasses ) {
				out.println( errorClassname + ": " + message   );
			} else out.println( message );

			if ( null != cause ) {
				// Each cause goes on its own line after " -> "; with the chain in main this gives
				// "java.lang.Error: error", then " -> javax.servlet.ServletException: se", and so
				// on.
				out.print( " -> " );
				writeError( out, cause );
			}
		}
	}

	
	
	public static void main( final String[] args )
	{

		IllegalArgumentException ie1 = new IllegalArgumentException( "error 1" );
		JspException je  = new JspException( "jsp exception", ie1 );
		Exception e = new Exception( "myerror 1", je );
		ServletException se = new ServletException( "se", e );
		
		ErrorBean eb = new ErrorBean( new Error( "error", se ) );
		
		System.out.println( "eb.toString():" );
		System.out.println( eb.toString() );
		
		System.out.println( "eb.setShowStacktrace( false ), eb.toString():" );
		eb.setShowErrorClasses( false );
		System.out.println( eb.toString() );
		
		System.out.println( "eb.getStacktrace():" );
		System.out.println( eb.getStacktrace() );
		
		System.out.println( "eb.getErrorMessages():" );
		System.out.println( eb.getErrorMessages() );
		
	}

}
