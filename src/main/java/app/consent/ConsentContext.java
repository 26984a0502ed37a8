/*
 * Bundles the store, the Measurable config and the Sized callback that ConsentFetcher.parse reads
 * through the static getters. All three are final and set once in the constructor, and none of
 * them is null-checked.
 */
package app.consent;

final class ConsentContext {
    private final ConsentStore store;
    private final Measurable config;
    private final Sized callback;

    ConsentContext(ConsentStore store,
                   Measurable config,
                   Sized callback) {
        this.store = store;
        this.config = config;
        this.callback = callback;
    }

    static Measurable getConfig(ConsentContext context) {
        return context.config;
    }

    static ConsentStore getStore(ConsentContext context) {
        return context.store;
    }

    static Sized getCallback(ConsentContext context) {
        return context.callback;
    }
}
