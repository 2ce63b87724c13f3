package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.debug.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class EmailAddress parses and holds an e-mail address string which may
 * appear in an thus defined format like this: "John Doe" <jdoe@domain.example> ,
 * where name is optional.
 * <p>
 *
 */
public final class EmailAddress
{

    /**
     * Parses the sender string and creates a new EmailAddress object.
     *
     * @param sender
     *            E-Mail address of the format name <address> where name is
     *            optional.
     * @return EmailAddress object of the parsed sender string. If the
     *         sender string is null or empty, the address no-reply@sender.example is
     *         set by default.
     */
    public static EmailAddress parseSender( String sender )
    {
        // A null or empty sender falls back to the placeholder address, so the constructor never
        // gets an empty string here.
        if ( sender == null || sender.length() == 0 )
        {
            sender = "no-reply@sender.example";
        }

        return new EmailAddress( sender );

    }

    /**
     * The given address is interpreted as one or more recipient email
     * addresses.
     *
     * @param recipients
     *            E-Mail recipient(s) of the format: name <address>, ...
     * @return List of EmailAddress objects of the parsed recipients string.
     */
    public static List<EmailAddress> parseRecipients( String recipients )
    {
        final List<EmailAddress> list = new ArrayList<EmailAddress>();

        if ( recipients != null && recipients.length() > 0 )
        {
            // Splits only on commas outside double quotes, so a quoted name may contain a comma.
            // Each trimmed token goes to the constructor and must pass its isNotEmpty check.
            for ( final String token : recipients.split( ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)" ) )
            {
                list.add( new EmailAddress( token.trim() ) );
            }
        }
        return list;
    }

    /**
     * Simple validation of an email address string.
     * <p>
     * This method is intended to be used for an e-mail address with no name
     * specified.
     *
     * @param fullAddress
     *            the address to check
     * @return true if the address passes the checks
     */
    public static boolean validate( final String fullAddress )
    {
        if ( null == fullAddress || fullAddress.length() < ( "x@xx.xx".length() ) ) return false;

        int pos;

        pos = fullAddress.indexOf( ' ' );
        if ( pos != -1 ) return false;  // e-mail should not contain a space

        pos = fullAddress.indexOf( '@' );
        if ( pos < 1 ) return false;    // first character should not be '@'
        final int iAt = pos;

        pos = fullAddress.indexOf( '@', iAt + 1 );
        if ( pos != -1 ) return false;  // only one '@' is allowed

        pos = fullAddress.indexOf( '.', iAt + 2 );
        if ( pos != -1 )                // no dot?
        {
            // min 2 letters after domain . , e.g. ".at"
            if ( pos > fullAddress.length() - 3 ) return false; // too few
                                                                // characters
                                                                // after dot
        }
        else return false;

        return true;
    }

    private final String address;
    private final String name;



    /**
     * Constructor of class EmailAddress
     *
     * <code>"\"John Doe\" <jdoe@domain.example>"</code>
     *
     * @param address
     *            E-Mail address of the format name <address> where name is
     *            optional.
     * @param fullName
     *           Is overwritten by a name specified within the address string, e.g. "John Doe" <jdoe@domain.example>.
     */
    public EmailAddress( final String address, String fullName )
    {
        Assert.isNotEmpty( address, "E-Mail address missing" );

        // Only the form "name" <address> matches: a double-quoted name, one space, then angle
        // brackets. Anything else, such as an unquoted name, is kept whole as the address.
        final Pattern pattern = Pattern.compile( "\"(.*)\" <(.*)>" );
        final Matcher matcher = pattern.matcher( address.trim() );

        if ( matcher.matches() && matcher.groupCount() == 2 )
        {
            this.address = matcher.group( 2 );
            this.name = matcher.group( 1 );
        }
        else
        {
            this.address = address;

            // The explicit name applies only when the address string carries no quoted name. A
            // blank name is stored as null.
            if ( fullName != null )
            {
                fullName = fullName.trim();
                if ( StringTools.isEmpty( fullName ) ) fullName = null;
            }
            this.name = fullName;
        }

    }


    /**
     * Constructor of class EmailAddress
     *
     * <code>"\"John Doe\" <jdoe@domain.example>"</code>
     *
     * @param address
     *            E-Mail address of the format name <address> where name is
     *            optional.
     */
    public EmailAddress( final String address )
    {
        this( address, null );
    }

    /**
     * @return true, if this is a valid e-mail address.
     */
    public boolean isValid()
    {
        return validate( address );
    }

    public String getAddress()
    {
        return address;
    }

    public String getName()
    {
        return name;
    }

    public String getFullAddress()
    {
        // A null name is written as "unknown", so the result always has the "name" <address> form
        // that the constructor parses back.
        return '"' + ( name != null ? name : "unknown" )
                + '"' + ' ' + '<' + address + '>';
    }

    @Override
    public String toString()
    {
        return getFullAddress();
    }

}
