/*
 * A Runnable that, when run, creates a ConsentException with code 4 and a web-view timeout message
 * and passes it to its owner's onError.
 */
package app.consent;

public final class WebViewTimeoutTask implements Runnable {

    public final ConsentCallback owner;

    public WebViewTimeoutTask(ConsentCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConsentException exception = new ConsentException(
                4, "Web view timed out.");
        owner.onError(exception);
    }
}
