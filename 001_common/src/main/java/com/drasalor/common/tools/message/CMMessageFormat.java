package com.drasalor.common.tools.message;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.StringTools;

import java.text.MessageFormat;

public class CMMessageFormat {
    /**
     * Formats with MessageFormat but prints every single quote literally, e.g. "it's {0}" with "x"
     * gives "it's x"; a quoted '{0}' comes out as plain text {0}.
     */
    public static String format(String pattern, Object... arguments) {
        SafeGuard.notNull(pattern, "Pattern is null.");
        // Keep a quoted '{0}' as a literal {0} instead of formatting it
        String pattern0 = StringTools.searchAndReplace(pattern, "'{0}'", "__REPLACED0__");
        // Escape all single quotes
        String formatted = MessageFormat.format(pattern0.replace("'", "''"), arguments);
        // Undo {0} replacement
        formatted = StringTools.searchAndReplace(formatted, "__REPLACED0__", "{0}");
        return formatted;
    }

}
