package app.core;

// A marker value that TypedHolder(Token) keeps as its target (mode 27).
public final class Token {
}
