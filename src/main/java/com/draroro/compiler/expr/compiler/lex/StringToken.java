/*
 * Token holding a string as an integer id rather than as text.
 */
package com.draroro.compiler.expr.compiler.lex;

public class StringToken extends Token {
    public int mValue;

    public StringToken(int n) {
        mType = Token.TYPE_STRING;
        mValue = n;
    }

    public String toString() {
        String r;
        // Any negative id, such as -1, prints as value:empty, while 0 and up print the number.
        if (mValue >= 0)
            r = String.format("Type:string value:%d", mValue);
        else
            r = String.format("Type:string value:empty");
        return r;
    }
}
