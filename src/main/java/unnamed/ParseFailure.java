/*
 * Runtime exception for a failed parse that carries an error code, a location, a list of positions
 * and the parser state.
 */
package unnamed;

public final class ParseFailure extends RuntimeException {
   public int errorCode;
   public SourcePosition location;
   public IntList positions;
   public ParserState parserContext;

    @Override
    public final String getMessage() {
        // The message is the error code followed by the lines from ParseFailureLines joined with
        // newlines, then passed through i.k1.
        return kotlin.text.i.k1("" + this.errorCode + "" + kotlin.collections.j.q0(kotlin.collections.j.D0(kotlin.sequences.c.g(kotlin.sequences.c.a(new ParseFailureLines(this, null)))), "\n", null, null, null, 62) + "");
    }

    public ParseFailure(Throwable cause){
        super(cause);
    }
}
