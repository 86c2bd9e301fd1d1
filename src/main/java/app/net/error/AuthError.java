package app.net.error;

/** The request's credentials could not be given. */
public class AuthError extends RequestError {
    public AuthError(String message) {
        super(message);
    }
}
