/*
 * A chained builder: withRequest returns a RequestBuilder for further calls, and build yields a
 * ResultProvider.
 */
package app.consent;

public interface RequestBuilder {
    RequestBuilder withRequest(ConsentRequest request);

    ResultProvider build();
}
