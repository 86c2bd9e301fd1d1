package app.net.error;

/** The response could not be parsed. */
public class ParseError extends RequestError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
