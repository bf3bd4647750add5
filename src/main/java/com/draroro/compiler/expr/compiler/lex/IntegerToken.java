/*
 * Token carrying an int literal; the constructor tags it TYPE_INT so code can switch on mType
 * before casting.
 */
package com.draroro.compiler.expr.compiler.lex;

public class IntegerToken extends Token {
    public int mValue;

    public IntegerToken(int n) {
        mType = Token.TYPE_INT;
        mValue = n;
    }

    public String toString() {
        return String.format("Type:integer value:%d", mValue);
    }
}
