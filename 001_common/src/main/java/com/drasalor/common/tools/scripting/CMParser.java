/*
 * Compiles a script of variable assignments, such as $(a)=1+2;, into a flat LBArray of token id
 * and text pairs in prefix order, framed by a BOF and an EOF entry. getToken splits the source
 * into tokens, and a chain of parse_ methods, one per precedence level from the conditional
 * operator down to single operands, builds each expression. A shared PsCursor holds the position,
 * the one-token lookahead and the error state. The parse methods check isRunning and unwind once
 * an error is set or the script ends, and compile then throws a ComoException whose text comes
 * from getErrorText. Names assigned so far are kept in varNames, so later statements may read
 * them.
 */
package com.drasalor.common.tools.scripting;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.LBArray;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the class, which implements the recursive decent compiler.
 *
 */
public class CMParser {

    /*
     * This class is used to store the texts of the
     * parser errors.
     */
    private static class ErrText {

        /**
         * Error code from the CMPARSERERROR_ constants; getErrorText compares it with the cursor's
         * error to pick the message.
         */
        private final int id;
        /**
         * Message that starts the exception text; getErrorText appends a colon and the failing
         * name or source line after it.
         */
        private final String text;

        private ErrText(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /*
     * Local properties, used to store possible errors
     * of the parser.
     */
    private static final int CMPARSERERROR_NONE = 0;
    /**
     * Each nonzero code below has one entry in errTextArr; CMPARSERERROR_NONE has none because it
     * means no error, and isRunning treats it as the running state.
     */
    private static final int CMPARSERERROR_SYNTAX = 1;
    private static final int CMPARSERERROR_FUNCNAME = 2;
    private static final int CMPARSERERROR_FUNCPARAM = 3;
    private static final int CMPARSERERROR_VARNAME = 4;
    private static final int CMPARSERERROR_EXP_QUOTE = 5;
    private static final int CMPARSERERROR_EXP_OPAREN = 6;
    private static final int CMPARSERERROR_EXP_CPAREN = 7;
    private static final int CMPARSERERROR_VARSYNTAX = 8;
    private static final int CMPARSERERROR_EXP_DOTCOMMA = 9;
    private static final int CMPARSERERROR_EXP_COLON = 10;
    private static final int CMPARSERERROR_EXP_COMMA = 11;

    /**
     * Searched linearly by id in getErrorText; an id without an entry falls back to index 0, the
     * generic syntax message, so every error code still yields some text.
     */
    private static ErrText errTextArr[] = {
        new ErrText(CMPARSERERROR_SYNTAX, "Script compiler syntax error"),
        new ErrText(CMPARSERERROR_FUNCNAME, "Script compiler does not know function name"),
        new ErrText(CMPARSERERROR_FUNCPARAM, "Script compiler wrong number of function parameters"),
        new ErrText(CMPARSERERROR_VARNAME, "Script compiler does not know variable name"),
        new ErrText(CMPARSERERROR_EXP_QUOTE, "Script compiler expects quote character"),
        new ErrText(CMPARSERERROR_EXP_OPAREN, "Script compiler expects opening parenthesis"),
        new ErrText(CMPARSERERROR_EXP_CPAREN, "Script compiler expects closing parenthesis"),
        new ErrText(CMPARSERERROR_VARSYNTAX, "Script compiler syntax error in variable name"),
        new ErrText(CMPARSERERROR_EXP_DOTCOMMA, "Script compiler expects semicolon"),
        new ErrText(CMPARSERERROR_EXP_COLON, "Script compiler expects colon"),
        new ErrText(CMPARSERERROR_EXP_COMMA, "Script compiler expects comma")
    };
    /*
     * Here the token ID's are defined, which are used
     * in the internal representation of the parsed and
     * executed program.
     */
    public static final int CMPARSER_NONE = 0;
    /**
     * Used for numbers, quoted strings and true/false; the token text is kept as written, with
     * strings stored without their quotes.
     */
    public static final int CMPARSER_CONSTANT = 1;
    /**
     * Token for a name written as $(name); the code stores only the name, without the $( and ).
     */
    public static final int CMPARSER_VARIABLE = 1000;
    /**
     * Produced only by the lexer; parse_Function writes the id returned by the function repository
     * into the code instead of this value.
     */
    public static final int CMPARSER_FUNCTION = 2000;
    static final int CMPARSER_OPERATOR = 4000;
    /**
     * Emitted at the head of every compiled statement, followed by the target variable and then
     * the value's code.
     */
    static final int CMPARSER_OPERATOR_ASSIGN = 4001;
    static final int CMPARSER_OPERATOR_ADD = 4002;
    static final int CMPARSER_OPERATOR_SUBTRACT = 4003;
    static final int CMPARSER_OPERATOR_MUL = 4004;
    static final int CMPARSER_OPERATOR_DIV = 4005;
    static final int CMPARSER_OPERATOR_POT = 4006;
    static final int CMPARSER_OPERATOR_LT = 4007;
    static final int CMPARSER_OPERATOR_GT = 4008;
    /**
     * Token for '?'; in the code it is followed by the condition, the then-branch and the
     * else-branch.
     */
    static final int CMPARSER_OPERATOR_QUEST = 4009;
    /**
     * Produced by a single '&'; a doubled '&&' yields CMPARSER_OPERATOR_AND instead.
     */
    static final int CMPARSER_OPERATOR_CONCAT = 4010;
    static final int CMPARSER_OPERATOR_EQUAL = 4011;
    static final int CMPARSER_OPERATOR_NEQUAL = 4012;
    /**
     * Never produced by the lexer; parse_ExpNegate emits it in front of an operand that had a
     * leading minus.
     */
    static final int CMPARSER_OPERATOR_NEGATE = 4013;
    static final int CMPARSER_OPERATOR_LE = 4014;
    static final int CMPARSER_OPERATOR_GE = 4015;
    static final int CMPARSER_OPERATOR_AND = 4016;
    static final int CMPARSER_OPERATOR_OR = 4017;
    static final int CMPARSER_DELIMITER = 5000;
    static final int CMPARSER_DELIMITER_SCOLON = 5001;
    static final int CMPARSER_DELIMITER_OPAREN = 5002;
    static final int CMPARSER_DELIMITER_CPAREN = 5003;
    static final int CMPARSER_DELIMITER_COMMA = 5004;
    static final int CMPARSER_DELIMITER_COLON = 5005;
    /**
     * One token for any run of \r and \n characters, so CRLF line ends and blank lines give a
     * single EOL.
     */
    static final int CMPARSER_DELIMITER_EOL = 5006;
    /**
     * compile writes BOF first and EOF last; EOF is also the lexer's token for the end of the
     * script, on which isRunning reports false.
     */
    static final int CMPARSER_DELIMITER_BOF = 5007;
    static final int CMPARSER_DELIMITER_EOF = 5008;
    /*
     * This String is used to determine wether a
     * given character is a delimiter or not.
     */
    private static final String delim = " ;,+-!=<>&|/*^=(){}?:\r\"\t";

    /*
     * These properties are evaluated in various functions.
     * They store the position in the script code and some
     * other, less frightening properties.
     */
    private static class PsCursor {

        /**
         * Id of the latest token; it serves as the single lookahead that each parse method reads
         * on entry and leaves behind for its caller.
         */
        private int tokenId;
        /**
         * First error met; once nonzero getToken does nothing and isRunning is false, so every
         * parse level unwinds without adding more code.
         */
        private int error;
        /**
         * Text of the latest token, reused for each token and emptied by reset and putBack.
         */
        private StringBuilder stringBuilder = new StringBuilder();
        /**
         * Index of the next unread character in the script.
         */
        private int prog;
        /**
         * Characters consumed by the latest getToken, including skipped blanks and comments;
         * putBack rewinds by it and getErrorText uses it to quote text after the failure point.
         */
        private int count;

        /**
         * Starts at script index 0 with no token and no error.
         */
        private PsCursor() {
            clear();
        }

        /**
         * Clears only the per-token state; prog is kept so the next token is read from where the
         * previous one ended.
         */
        private void reset() {
            tokenId = CMPARSER_NONE;
            error = CMPARSERERROR_NONE;
            stringBuilder.setLength(0);
            count = 0;
        }

        /**
         * Full rewind to the start of the script.
         */
        private void clear() {
            prog = 0;
            reset();
        }

        /**
         * Steps prog back by count so the next getToken reads the same token again, while tokenId
         * keeps its value. Example: for a ';' preceded by one blank, count is 2 and prog moves
         * back two characters, before the blank.
         */
        private void putBack() {
            while (count-- != 0) {
                prog--;
            }
            count = 0;
            stringBuilder.setLength(0);
        }

        private String getTokenText() {
            return stringBuilder.toString();
        }

        private void setError(int error) {
            this.error = error;
        }
    }
    /*
     * The script being compiled and a flag which is set while
     * the parser is at the start of a statement. Variable names
     * are not validated while this flag is set.
     */
    private String script = null;
    /**
     * Set by compile before each statement's first token and cleared by parse_Assn, so the
     * assignment target is read without checking that the variable is known.
     */
    private boolean onTop = false;
    /*
     * This instance manages a list of parser functions. It
     * is used by the compiler to determine the functions
     * id to store in byte code.
     */
    private CMFunctionRepository functionRepository;
    /*
     * This Set is used to store all variable names which
     * where parsed in the script code.
     */
    private Set<String> varNames = new HashSet<String>();
    /*
     * This instance validates variable names which are not
     * assigned within the script itself.
     */
    private IVariableResolver variableResolver;

    /**
     * This is the constructor of the class.
     *
     * @param functionRepository the known functions, a default repository is used if null
     * @param variableResolver validates variables not assigned in the script, may be null
     */
    public CMParser(CMFunctionRepository functionRepository, IVariableResolver variableResolver) {
        this.functionRepository = functionRepository;
        this.variableResolver = variableResolver;
        // A null repository is replaced by a default one, so getFunctionInfo always has a
        // repository to ask.
        if (this.functionRepository == null) {
            this.functionRepository = new CMFunctionRepository();
        }
    }

    /**
     * Appends every entry of addCode to code in order; the parse methods build sub-results in
     * separate arrays and splice them this way so operators can be placed ahead of their operands.
     */
    private static void addCode(LBArray code, LBArray addCode) {
        for (int idx = 0; idx < addCode.size(); idx++) {
            code.add(addCode.getKey(idx), addCode.getName(idx));
        }
    }

    /**
     * Blanks and tabs, which getToken skips between tokens.
     */
    private static boolean isTab(char c) {
        return (c != 0) && ((c == ' ') || (c == '\t'));
    }

    /**
     * '\0' counts as a delimiter so that names stop at the end of the script, which getChar
     * reports as '\0'.
     */
    private static boolean isDelim(char c) {
        return ((c == 0) || (delim.indexOf(c) >= 0));
    }

    private static boolean isDigit(char c) {
        return ((c >= '0') && (c <= '9'));
    }

    /**
     * Checked only for the first character of a name; later characters may be anything up to a
     * delimiter, so abs2( is read as the function abs2.
     */
    private static boolean isFuncName(char c) {
        return ((c == '_') || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')));
    }

    /**
     * Returns '\0' past the end so lookahead such as getChar(prog + 1) needs no bounds checks; a
     * NUL inside the script also ends it for the lexer.
     */
    private char getChar(int idx) {
        if (idx >= script.length()) {
            return '\0';
        } else {
            return script.charAt(idx);
        }
    }
    /*
     ************************************************************************************************
     *** This group of functions implement the recursive decent compiler itself. ****
     ************************************************************************************************
     */

    private void getToken(PsCursor cursor) {
        char chr;

        // After an error or EOF the cursor stays as it is, so callers may keep calling getToken
        // and keep seeing the same EOF or error.
        if (!isRunning(cursor)) {
            return;
        }
        cursor.reset();
        /*
         * This is the parsers token splitter. It places
         * it's result into the cursor's string builder and
         * internally it increases the prog pointer.
         */
        do {
            // Skips any mix of blanks, tabs and block comments in front of the token; every
            // skipped character is added to count so putBack rewinds over it as well.
            chr = getChar(cursor.prog);
            /*
             * This parser ignores all blanks and tabs in the
             * source code.
             */
            if (isTab(chr)) {
                cursor.prog++;
                cursor.count++;
                continue;
            }
            /*
             * The parser ignores C type
             * block comments.
             */
            if (chr == '/' && getChar(cursor.prog + 1) == '*') {
                cursor.prog += 2;
                cursor.count += 2;
                do {
                    chr = getChar(cursor.prog);
                    if (chr == '\0') {
                        // A comment that runs to the end of the script is a syntax error.
                        cursor.setError(CMPARSERERROR_SYNTAX);
                        return;
                    }
                    cursor.prog++;
                    cursor.count++;
                } while ((chr != '*') || (getChar(cursor.prog) != '/'));
                cursor.prog++;
                cursor.count++;
            } else {
                break;
            }
        } while (true);
        // '\0' from getChar means the script has ended.
        switch (chr) {
            case '\0':
                cursor.tokenId = CMPARSER_DELIMITER_EOF;
                return;
            case '\r':
            case '\n':
                // Consumes the whole run of line-end characters, so consecutive line breaks give
                // one EOL token.
                do {
                    cursor.prog++;
                    cursor.count++;
                    chr = getChar(cursor.prog);
                } while ((chr == '\r') || (chr == '\n'));
                cursor.tokenId = CMPARSER_DELIMITER_EOL;
                return;
        }
        // Single-character operators and delimiters; '/' only gets here when no '*' follows. For a
        // two-character operator the first character is appended and skipped in its branch and the
        // shared append below adds the second, so the text becomes, for example, "<=" or "&&".
        if ("=+-*/^<>?&;(),:!|".indexOf(chr) >= 0) {
            if (chr == '?') {
                cursor.tokenId = CMPARSER_OPERATOR_QUEST;
            } else if (chr == ':') {
                cursor.tokenId = CMPARSER_DELIMITER_COLON;
            } else if (chr == '!') {
                // A '!' not followed by '=' (and likewise a single '|') leaves tokenId at NONE
                // without an error; callers then reject the token, for example compile and
                // parse_ExpTop with a syntax error.
                if (getChar(cursor.prog + 1) == '=') {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_OPERATOR_NEQUAL;
                }
            } else if (chr == '=') {
                if (getChar(cursor.prog + 1) == '=') {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_OPERATOR_EQUAL;
                } else {
                    cursor.tokenId = CMPARSER_OPERATOR_ASSIGN;
                }
            } else if (chr == '<') {
                if (getChar(cursor.prog + 1) == '=') {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_OPERATOR_LE;
                } else {
                    cursor.tokenId = CMPARSER_OPERATOR_LT;
                }
            } else if (chr == '>') {
                if (getChar(cursor.prog + 1) == '=') {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_OPERATOR_GE;
                } else {
                    cursor.tokenId = CMPARSER_OPERATOR_GT;
                }
            } else if (chr == '&') {
                if (getChar(cursor.prog + 1) == '&') {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_OPERATOR_AND;
                } else {
                    cursor.tokenId = CMPARSER_OPERATOR_CONCAT;
                }
            } else if (chr == '|') {
                if (getChar(cursor.prog + 1) == '|') {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_OPERATOR_OR;
                }
            } else if (chr == '+') {
                cursor.tokenId = CMPARSER_OPERATOR_ADD;
            } else if (chr == '-') {
                cursor.tokenId = CMPARSER_OPERATOR_SUBTRACT;
            } else if (chr == '*') {
                cursor.tokenId = CMPARSER_OPERATOR_MUL;
            } else if (chr == '/') {
                cursor.tokenId = CMPARSER_OPERATOR_DIV;
            } else if (chr == '^') {
                cursor.tokenId = CMPARSER_OPERATOR_POT;
            } else if (chr == ';') {
                cursor.tokenId = CMPARSER_DELIMITER_SCOLON;
            } else if (chr == '(') {
                cursor.tokenId = CMPARSER_DELIMITER_OPAREN;
            } else if (chr == ')') {
                cursor.tokenId = CMPARSER_DELIMITER_CPAREN;
            } else if (chr == ',') {
                cursor.tokenId = CMPARSER_DELIMITER_COMMA;
            }
            // Appends the current character and advances past it, finishing both one- and
            // two-character tokens.
            cursor.stringBuilder.append(getChar(cursor.prog++));
            cursor.count++;
            return;
        } else if (chr == '"') {
            // Quoted string: the quotes are not stored, and a backslash takes the next character
            // literally, so \" puts a quote into the text.
            cursor.prog++;
            cursor.count++;
            do {
                chr = getChar(cursor.prog);
                // The string ends at the closing quote, at a line break or at the end of the
                // script; only the first is accepted afterwards.
                if ((chr == '\r') || (chr == '\n') || (chr == '"') || (chr == '\0')) {
                    break;
                }
                if (chr == '\\') {
                    // The escaped character is appended by the step below unless it is a line
                    // break, which is left unread and ends the string like an unescaped one.
                    chr = getChar(++cursor.prog);
                }
                if ((chr != '\r') && (chr != '\n')) {
                    cursor.stringBuilder.append(chr);
                    cursor.prog++;
                    cursor.count++;
                }
            } while (true);
            chr = getChar(cursor.prog);
            // Anything but the closing quote, for example "abc at the end of a line, reports the
            // missing quote.
            if ((chr == '\r') || (chr == '\n') || (chr == '\0')) {
                cursor.setError(CMPARSERERROR_EXP_QUOTE);
                return;
            }
            cursor.prog++;
            cursor.count++;
            cursor.tokenId = CMPARSER_CONSTANT;
            return;
        } else if (chr == '$') {
            // Variables are written $(name); the name runs up to the next delimiter and must be
            // closed by ')'.
            cursor.prog++;
            cursor.count++;
            if (getChar(cursor.prog) == '(') {
                cursor.prog++;
                cursor.count++;
                while (!isDelim(getChar(cursor.prog))) {
                    cursor.stringBuilder.append(getChar(cursor.prog++));
                    cursor.count++;
                }
                if (getChar(cursor.prog) == ')') {
                    cursor.prog++;
                    cursor.count++;
                    cursor.tokenId = CMPARSER_VARIABLE;
                    // Outside a statement's target the name must have been assigned earlier or be
                    // accepted by the resolver. Example: in a first statement $(a)=$(a)+1; the
                    // second $(a) is read before parse_Assn records a, so it fails unless the
                    // resolver accepts it.
                    if (!onTop) {
                        String varName = cursor.getTokenText();
                        if (!varNames.contains(varName)) {
                            if ((variableResolver == null) || (!variableResolver.validVariable(varName))) {
                                cursor.setError(CMPARSERERROR_VARNAME);
                                return;
                            }
                        }
                    }
                    return;
                }
                // The name ended at a delimiter other than ')', as in $(a b), so the variable
                // syntax is wrong.
                cursor.setError(CMPARSERERROR_VARSYNTAX);
                return;
            } else {
                // A '$' that is not directly followed by '('.
                cursor.setError(CMPARSERERROR_VARSYNTAX);
                return;
            }
        } else if (isDigit(chr)) {
            // Digits and dots; dots are counted after the first character, which is always a
            // digit, so 1.5 passes, 1.2.3 with two dots sets a syntax error and a trailing dot as
            // in 12. stays in the text.
            int nDotCount = 0;
            while (isDigit(chr) || (chr == '.')) {
                cursor.stringBuilder.append(chr);
                cursor.prog++;
                cursor.count++;
                chr = getChar(cursor.prog);
                if (chr == '.') {
                    nDotCount++;
                }
            }
            if (nDotCount > 1) {
                cursor.setError(CMPARSERERROR_SYNTAX);
            }
            // Leaves the token without an id when the dot check failed.
            if (!isRunning(cursor)) {
                return;
            }
            cursor.tokenId = CMPARSER_CONSTANT;
            return;
        } else if (isFuncName(chr)) {
            // Reads the name up to the next delimiter; a blank ends it, so a function name must be
            // followed directly by '('.
            while (!isDelim(chr)) {
                cursor.stringBuilder.append(chr);
                cursor.prog++;
                cursor.count++;
                chr = getChar(cursor.prog);
            }
            // true and false are matched in any case and kept as written; function names are
            // stored lowercased. Any other name, such as a bare word or abs (x) with a blank, ends
            // with no token id and so with a syntax error.
            String text = cursor.getTokenText().toLowerCase();
            if (text.equals("true") || text.equals("false")) {
                cursor.tokenId = CMPARSER_CONSTANT;
            } else if (chr == '(') {
                cursor.stringBuilder.setLength(0);
                cursor.stringBuilder.append(text);
                cursor.tokenId = CMPARSER_FUNCTION;
            }
            if ((cursor.error == CMPARSERERROR_NONE) && (cursor.tokenId == CMPARSER_NONE)) {
                cursor.setError(CMPARSERERROR_SYNTAX);
            }
            return;
        } else {
            // Any other character, such as '.', '{' or '}', cannot start a token.
            cursor.setError(CMPARSERERROR_SYNTAX);
            return;
        }
    }

    private String getErrorText(PsCursor cursor) {
        char chr;

        String errorText = null;

        // Returns null when the cursor holds no error.
        if (cursor.error != CMPARSERERROR_NONE) {
            StringBuilder builder = new StringBuilder();
            int idx;
            // Linear search for the message; the fallback to index 0 uses the generic syntax
            // message.
            for (idx = 0; (idx < errTextArr.length) && (errTextArr[idx].id != cursor.error); idx++) {
            }
            if (idx >= errTextArr.length) {
                idx = 0;
            }
            builder.append(errTextArr[idx].text);
            builder.append(": ");
            // For an unknown function the lowercased name is shown with "()" instead of the source
            // text.
            if (cursor.error == CMPARSERERROR_FUNCNAME) {
                builder.append(cursor.getTokenText());
                builder.append("()");
            } else if (cursor.error == CMPARSERERROR_VARNAME) {
                builder.append("$(");
                builder.append(cursor.getTokenText());
                builder.append(")");
            } else {
                // Otherwise the source is quoted: characters from the start of the current line up
                // to prog are inserted at a fixed position while walking backwards, so they come
                // out in order, followed by up to count characters from prog. Example: for
                // $(a)=1+; the lexer stops after ';' with prog 8, so the message reads Script
                // compiler syntax error: "$(a)=1+;".
                chr = ' ';
                int pos = 0;
                builder.append('"');
                pos = builder.length();
                for (idx = cursor.prog; (idx > 0) && (chr != '\n') && (chr != '\r'); idx--) {
                    chr = getChar(idx - 1);
                    if ((chr != '\n') && (chr != '\r')) {
                        builder.insert(pos, chr);
                    }
                }
                chr = ' ';
                for (idx = cursor.prog; (idx < cursor.prog + cursor.count) && (chr != '\n') && (chr != '\r') && (chr != '\0'); idx++) {
                    chr = getChar(idx);
                    if ((chr != '\n') && (chr != '\r') && (chr != '\0')) {
                        builder.append(chr);
                    }
                }
                builder.append('"');
            }
            errorText = builder.toString();
        }
        return errorText;
    }

    private void parse_Assn(PsCursor cursor, LBArray code) {
        // The value is built separately so the ASSIGN entry and the target can be written ahead of
        // it.
        LBArray codePart = new LBArray();

        // The target name is taken before getToken replaces the token text.
        String name = cursor.getTokenText();
        // From here on variables read in the value are checked against varNames and the resolver.
        onTop = false;
        getToken(cursor);
        if (!isRunning(cursor)) {
            return;
        }
        // After the target only '=' or a bare ';' may follow.
        if ((cursor.tokenId != CMPARSER_OPERATOR_ASSIGN) && (cursor.tokenId != CMPARSER_DELIMITER_SCOLON)) {
            cursor.setError(CMPARSERERROR_SYNTAX);
        }
        // parse_ExpExpr puts its lookahead back, so the following getToken reads the token that
        // ended the value, which must be ';'. Example: in $(a)=1 2; that token is 2, giving the
        // missing-semicolon error.
        if (cursor.tokenId != CMPARSER_DELIMITER_SCOLON) {
            parse_ExpExpr(cursor, codePart);
            if (!isRunning(cursor)) {
                return;
            }
            getToken(cursor);
            if (!isRunning(cursor)) {
                return;
            }
            if (cursor.tokenId != CMPARSER_DELIMITER_SCOLON) {
                cursor.setError(CMPARSERERROR_EXP_DOTCOMMA);
            }
            if (!isRunning(cursor)) {
                return;
            }
        } else {
            // $(a); assigns an empty constant.
            codePart.add(CMPARSER_CONSTANT, "");
        }
        // Example: $(a)=1+2; adds =, a, +, 1, 2.
        code.add(CMPARSER_OPERATOR_ASSIGN, "=");
        code.add(CMPARSER_VARIABLE, name);
        addCode(code, codePart);
        // The name is recorded only after the whole statement parsed, so later statements may read
        // it but its own value may not.
        varNames.add(name);
    }

    private void parse_Function(PsCursor cursor, LBArray code) {
        // The lexer's generic FUNCTION id is replaced by the repository's id for this name before
        // any code is written.
        int tokenId = cursor.tokenId;
        String name = cursor.getTokenText();
        if (!isRunning(cursor)) {
            return;
        }
        // A null result means the repository does not know the name, reported with the function
        // name.
        CMFunctionInfo parserFunction = getFunctionInfo(name);
        if (parserFunction == null) {
            cursor.setError(CMPARSERERROR_FUNCNAME);
            return;
        }
        tokenId = parserFunction.getId();
        if (!isRunning(cursor)) {
            return;
        }
        // The lexer left the '(' after the name unread, so this reads it.
        getToken(cursor);
        if (cursor.tokenId != CMPARSER_DELIMITER_OPAREN) {
            cursor.setError(CMPARSERERROR_EXP_OPAREN);
        }
        if (!isRunning(cursor)) {
            return;
        }
        // The function entry comes before its arguments, keeping the code in prefix order.
        code.add(tokenId, name);
        // Each argument is a full expression read by parse_ExpExpr, which puts its lookahead back,
        // and the separating comma is read here. The count is fixed by the repository: for a
        // two-parameter function, f(1) finds ')' where a comma is expected and f(1,2,3) finds ','
        // where ')' is expected, both giving the parameter error.
        for (int nInx = 0; nInx < parserFunction.getParamCount(); nInx++) {
            LBArray codePart = new LBArray();
            this.parse_ExpExpr(cursor, codePart);
            if (!isRunning(cursor)) {
                break;
            }
            if (nInx + 1 < parserFunction.getParamCount()) {
                getToken(cursor);
                if (!isRunning(cursor)) {
                    break;
                }
                if (cursor.tokenId != CMPARSER_DELIMITER_COMMA) {
                    cursor.setError(CMPARSERERROR_FUNCPARAM);
                }
            }
            addCode(code, codePart);
        }
        // Leaves ')' as the current token; parse_ExpTop fetches the following lookahead after this
        // returns.
        getToken(cursor);
        if (!isRunning(cursor)) {
            return;
        }
        if (cursor.tokenId != CMPARSER_DELIMITER_CPAREN) {
            cursor.setError(CMPARSERERROR_FUNCPARAM);
        }
        if (!isRunning(cursor)) {
            return;
        }
    }

    private void parse_ExpExpr(PsCursor cursor, LBArray code) {
        LBArray codePart = new LBArray();

        // Reads the first token itself, parses a full conditional expression and then puts the
        // trailing lookahead back, so callers read the token that ended the expression with their
        // own getToken.
        if (isRunning(cursor)) {
            getToken(cursor);
            if (isRunning(cursor)) {
                codePart.clear();
                parse_ExpQuest(cursor, codePart);
                if (isRunning(cursor)) {
                    addCode(code, codePart);
                    cursor.putBack();
                }
            }
        }
        // Reaching the end of the script inside an expression, as in $(a)=1 with nothing after it,
        // reports the missing semicolon.
        if (cursor.tokenId == CMPARSER_DELIMITER_EOF) {
            cursor.setError(CMPARSERERROR_EXP_DOTCOMMA);
        }
    }

    private void parse_ExpConcat(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            parse_ExpAddSub(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                // Each binary level uses the same scheme: operands are appended to codePartArg2 in
                // source order, each operator is inserted at index 0 of codePartArg1, and the
                // operators are emitted ahead of the operands. Example: a&b&c gives & & a b c,
                // which in prefix reads (a&b)&c, so chains group from the left.
                while (cursor.tokenId == CMPARSER_OPERATOR_CONCAT) {
                    nType = cursor.tokenId;
                    String name = cursor.getTokenText();
                    getToken(cursor);
                    if (isRunning(cursor)) {
                        codePart.clear();
                        parse_ExpAddSub(cursor, codePart);
                        if (isRunning(cursor)) {
                            codePartArg1.insert(0, nType, name);
                            addCode(codePartArg2, codePart);
                        }
                    }
                    if (!isRunning(cursor)) {
                        break;
                    }
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    /**
     * Lowest precedence level; both branches are parsed at this level again, so a?b:c?d:e groups
     * as a?b:(c?d:e).
     */
    private void parse_ExpQuest(PsCursor cursor, LBArray code) {
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        if (isRunning(cursor)) {
            codePart.clear();
            parse_ExpOr(cursor, codePart);
            if (isRunning(cursor)) {
                // Without a '?' only the condition's code is passed on.
                if (cursor.tokenId == CMPARSER_OPERATOR_QUEST) {
                    getToken(cursor);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    parse_ExpQuest(cursor, codePartArg1);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    // The then-branch must end at a ':'.
                    if (cursor.tokenId != CMPARSER_DELIMITER_COLON) {
                        cursor.setError(CMPARSERERROR_EXP_COLON);
                    }
                    if (!isRunning(cursor)) {
                        return;
                    }
                    getToken(cursor);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    parse_ExpQuest(cursor, codePartArg2);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    // The output is ?, condition, then-branch, else-branch, since code receives
                    // the marker before the three parts.
                    code.add(CMPARSER_OPERATOR_QUEST, "?");
                }
                addCode(code, codePart);
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpOr(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            // Level for '||'; operands are parsed at the '&&' level, with the same left-grouping
            // scheme as parse_ExpConcat.
            parse_ExpAnd(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                while (cursor.tokenId == CMPARSER_OPERATOR_OR) {
                    nType = cursor.tokenId;
                    String name = cursor.getTokenText();
                    getToken(cursor);
                    if (isRunning(cursor)) {
                        codePart.clear();
                        parse_ExpAnd(cursor, codePart);
                        if (isRunning(cursor)) {
                            codePartArg1.insert(0, nType, name);
                            addCode(codePartArg2, codePart);
                        }
                    }
                    if (!isRunning(cursor)) {
                        break;
                    }
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpAnd(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            // Level for '&&'; operands are parsed at the equality level.
            parse_ExpEqu(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                while (cursor.tokenId == CMPARSER_OPERATOR_AND) {
                    nType = cursor.tokenId;
                    String aType = cursor.getTokenText();
                    getToken(cursor);
                    if (isRunning(cursor)) {
                        codePart.clear();
                        parse_ExpEqu(cursor, codePart);
                        if (isRunning(cursor)) {
                            codePartArg1.insert(0, nType, aType);
                            addCode(codePartArg2, codePart);
                        }
                    }
                    if (!isRunning(cursor)) {
                        break;
                    }
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpEqu(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            parse_ExpCompare(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                // Only one == or != is taken at this level, so in a==b==c the second == stays as
                // the lookahead and the caller meets an unexpected token, in an assignment the
                // missing semicolon.
                if ((cursor.tokenId == CMPARSER_OPERATOR_EQUAL)
                    || (cursor.tokenId == CMPARSER_OPERATOR_NEQUAL)) {
                    nType = cursor.tokenId;
                    String aType = cursor.getTokenText();
                    getToken(cursor);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    codePart.clear();
                    parse_ExpCompare(cursor, codePart);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    codePartArg1.insert(0, nType, aType);
                    addCode(codePartArg2, codePart);
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpCompare(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            parse_ExpConcat(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                // Like the equality level, only one <, <=, > or >= is taken; the operands come
                // from the concatenation level, so 1+2&3 is concatenated before it is compared.
                if ((cursor.tokenId == CMPARSER_OPERATOR_LT) || (cursor.tokenId == CMPARSER_OPERATOR_LE) || (cursor.tokenId == CMPARSER_OPERATOR_GT) || (cursor.tokenId == CMPARSER_OPERATOR_GE)) {
                    nType = cursor.tokenId;
                    String aType = cursor.getTokenText();
                    getToken(cursor);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    codePart.clear();
                    parse_ExpConcat(cursor, codePart);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    codePartArg1.insert(0, nType, aType);
                    addCode(codePartArg2, codePart);
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpAddSub(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePartArg1.clear();
            parse_ExpMulDiv(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                // Example: a-b+c gives + - a b c, that is (a-b)+c, and 1+2*3 gives + 1 * 2 3
                // because the multiplication level parses 2*3 as one operand.
                while ((cursor.tokenId == CMPARSER_OPERATOR_ADD)
                    || (cursor.tokenId == CMPARSER_OPERATOR_SUBTRACT)) {
                    nType = cursor.tokenId;
                    String aType = cursor.getTokenText();
                    getToken(cursor);
                    if (isRunning(cursor)) {
                        codePart.clear();
                        parse_ExpMulDiv(cursor, codePart);
                        if (isRunning(cursor)) {
                            codePartArg1.insert(0, nType, aType);
                            addCode(codePartArg2, codePart);
                        }
                    }
                    if (!isRunning(cursor)) {
                        break;
                    }
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpMulDiv(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            parse_ExpPot(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                // Same scheme as addition, one level tighter, with operands from the power level.
                while ((cursor.tokenId == CMPARSER_OPERATOR_MUL)
                    || (cursor.tokenId == CMPARSER_OPERATOR_DIV)) {
                    nType = cursor.tokenId;
                    String aType = cursor.getTokenText();
                    getToken(cursor);
                    if (isRunning(cursor)) {
                        codePart.clear();
                        parse_ExpPot(cursor, codePart);
                        if (isRunning(cursor)) {
                            codePartArg1.insert(0, nType, aType);
                            addCode(codePartArg2, codePart);
                        }
                    }
                    if (!isRunning(cursor)) {
                        break;
                    }
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpPot(PsCursor cursor, LBArray code) {
        int nType;
        LBArray codePart = new LBArray();
        LBArray codePartArg1 = new LBArray();
        LBArray codePartArg2 = new LBArray();

        nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            codePart.clear();
            parse_ExpNegate(cursor, codePart);
            if (isRunning(cursor)) {
                addCode(codePartArg2, codePart);
                // The right operand is parsed at this same level, so powers group from the right:
                // 2^3^2 gives ^ 2 ^ 3 2, that is 2^(3^2).
                if (cursor.tokenId == CMPARSER_OPERATOR_POT) {
                    nType = cursor.tokenId;
                    String aType = cursor.getTokenText();
                    getToken(cursor);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    codePart.clear();
                    parse_ExpPot(cursor, codePart);
                    if (!isRunning(cursor)) {
                        return;
                    }
                    codePartArg1.insert(0, nType, aType);
                    addCode(codePartArg2, codePart);
                }
                addCode(code, codePartArg1);
                addCode(code, codePartArg2);
            }
        }
    }

    private void parse_ExpNegate(PsCursor cursor, LBArray code) {
        LBArray codePartArg = new LBArray();

        int nType = CMPARSER_NONE;
        if (isRunning(cursor)) {
            // At most one leading sign is taken; a leading '+' adds nothing, and a second sign as
            // in --1 reaches parse_ExpTop and is a syntax error.
            if ((cursor.tokenId == CMPARSER_OPERATOR_ADD) || (cursor.tokenId == CMPARSER_OPERATOR_SUBTRACT)) {
                nType = cursor.tokenId;
                getToken(cursor);
                if (!isRunning(cursor)) {
                    return;
                }
            }
            parse_ExpParen(cursor, codePartArg);
            if (isRunning(cursor)) {
                // NEGATE binds tighter than '^' because the power level calls this method for its
                // left operand: -2^2 gives ^ NEGATE 2 2, that is (-2)^2.
                if (nType == CMPARSER_OPERATOR_SUBTRACT) {
                    code.add(CMPARSER_OPERATOR_NEGATE, "-");
                }
                addCode(code, codePartArg);
            }
        }
    }

    private void parse_ExpParen(PsCursor cursor, LBArray code) {
        LBArray codePartArg = new LBArray();

        if (isRunning(cursor)) {
            // Parentheses add no entry of their own; the inner expression is parsed from the
            // conditional level, must be closed by ')', and the token after the ')' becomes the
            // new lookahead.
            if (cursor.tokenId == CMPARSER_DELIMITER_OPAREN) {
                getToken(cursor);
                if (isRunning(cursor)) {
                    parse_ExpQuest(cursor, codePartArg);
                    if (isRunning(cursor)) {
                        if (cursor.tokenId != CMPARSER_DELIMITER_CPAREN) {
                            cursor.setError(CMPARSERERROR_EXP_CPAREN);
                        }
                        if (isRunning(cursor)) {
                            addCode(code, codePartArg);
                            getToken(cursor);
                        }
                    }
                }
            } else {
                parse_ExpTop(cursor, code);
            }
        }
    }

    private void parse_ExpTop(PsCursor cursor, LBArray code) {
        // Each case consumes one operand and then reads the next token as the lookahead for the
        // operator levels above; after a function, parse_Function has stopped at its ')', so the
        // getToken here moves past it.
        switch (cursor.tokenId) {
            case CMPARSER_VARIABLE:
                code.add(CMPARSER_VARIABLE, cursor.getTokenText());
                getToken(cursor);
                break;
            case CMPARSER_CONSTANT:
                code.add(CMPARSER_CONSTANT, cursor.getTokenText());
                getToken(cursor);
                break;
            case CMPARSER_FUNCTION:
                parse_Function(cursor, code);
                getToken(cursor);
                break;
            // Line breaks are skipped only where an operand is expected, so a statement may
            // continue on the next line after an operator. A line break before an operator ends
            // the expression and the statement then lacks its semicolon, and after the skipped
            // break only an operand is accepted, so a sign or '(' there is a syntax error.
            case CMPARSER_DELIMITER_EOL:
                getToken(cursor);
                parse_ExpTop(cursor, code);
                break;
            default:
                cursor.setError(CMPARSERERROR_SYNTAX);
                break;
        }
    }
    /*
     * **********************************************************************************************
     * This group of functions implement the user interface of the parser and other implementational
     * specific functions. *
     * **********************************************************************************************
     */

    private static boolean isRunning(PsCursor cursor) {
        // EOF alone is not an error, so compile reports success when the script ends between
        // statements.
        return (cursor.error == CMPARSERERROR_NONE) && (cursor.tokenId != CMPARSER_DELIMITER_EOF);
    }

    private final CMFunctionInfo getFunctionInfo(String name) {
        // Returns null for an unknown name, which parse_Function reports as an unknown function.
        return functionRepository.getFunctionInfo(name);
    }

    /**
     * This function clears the parser structure.
     */
    public void clear() {
        // Resets the per-compile state; onTop starts true so the first token of the first
        // statement is not checked as a known variable.
        this.script = null;
        onTop = true;
        varNames.clear();
    }

    /**
     * This function compiles a given script into byte code.
     *
     * @param scriptParam The script to compile, a sequence of variable assignments
     * @return a byte code array representation of the parsed script
     * @throws ComoException if the script contains an error
     */
    public LBArray compile(String scriptParam) throws ComoException {
        // The cursor is new for each call, but script, onTop and varNames are instance fields
        // shared by every call on this parser, so one compile must finish before the next starts.
        PsCursor cursor = new PsCursor();
        LBArray code = new LBArray();

        clear();
        this.script = scriptParam;
        code.add(CMPARSER_DELIMITER_BOF, "BOF");
        do {
            // Set again for each statement so its target variable is not validated.
            onTop = true;
            getToken(cursor);
            if (!isRunning(cursor)) {
                break;
            }
            // A statement must start with a variable, and line breaks between statements are
            // skipped. Example: $(a)=2; followed by a line with $(b)=$(a)*3; compiles to BOF, =,
            // a, 2, =, b, *, a, 3, EOF, where a is accepted in the second statement because the
            // first one recorded it.
            switch (cursor.tokenId) {
                case CMPARSER_VARIABLE:
                    parse_Assn(cursor, code);
                    break;
                case CMPARSER_DELIMITER_EOL:
                    break;
                default:
                    cursor.setError(CMPARSERERROR_SYNTAX);
                    break;
            }
        } while (isRunning(cursor));
        // An empty script compiles to just BOF and EOF; on an error the partial code is emptied
        // and the exception carries the text from getErrorText.
        if (cursor.error == CMPARSERERROR_NONE) {
            code.add(CMPARSER_DELIMITER_EOF, "EOF");
        } else {
            code.clear();
            String errTxt = getErrorText(cursor);
            throw new ComoException(errTxt, ErrorType.SCRIPTING_COMPILE_ERROR);
        }
        return code;
    }
}
