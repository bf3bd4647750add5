/*
 * Token carrying a float literal; the constructor tags it TYPE_FLOAT so code can switch on mType
 * before casting.
 */
package com.draroro.compiler.expr.compiler.lex;

public class FloatToken extends Token {
    public float mValue;

    public FloatToken(float n) {
        mType = Token.TYPE_FLOAT;
        mValue = n;
    }

    public String toString() {
        // %f prints six decimal places in the default locale.
        return String.format("Type:float value:%f", mValue);
    }
}
