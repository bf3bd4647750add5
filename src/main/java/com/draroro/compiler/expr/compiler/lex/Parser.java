/*
 * Base for lexers that take input one character at a time through addChar and then hand over a
 * Token from getToken. Subclasses keep their progress between calls in mState and the text read so
 * far in mStrBuilder, and reset puts both back to STATE_Start and empty.
 */
package com.draroro.compiler.expr.compiler.lex;

import com.draroro.compiler.expr.common.StringSupport;

public abstract class Parser {
    public static final int STATE_Start = 0;
    public static final int STATE_Body = 1;

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_NEED_MORE = 1;
    public static final int RESULT_FINISHED_REMAIN = 2;
    public static final int RESULT_FINISHED = 3;

    public int mState;
    public StringBuilder mStrBuilder = new StringBuilder();
    /**
     * Null until setStringManager is called.
     */
    public StringSupport mStringManager;

    public Parser() {
        reset();
    }

    public void reset() {
        mState = STATE_Start;
        // setLength(0) empties the buffer but keeps its capacity for the next token.
        mStrBuilder.setLength(0);
    }

    abstract public int addChar(char c);
    abstract public Token getToken();

    public void setStringManager(StringSupport sm) {
        mStringManager = sm;
    }

}
