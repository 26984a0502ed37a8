/*
 * Turns a ConsentResponse into a ConsentResult in one pass of parse. It maps the response's status
 * code and requirement to a status number and a consent state, and throws ConsentException for
 * codes outside the accepted sets. It then hands the key set to the context's callback and applies
 * each write or clear entry to the context's store, together with its config. The status and state
 * fields start at 0 and UNKNOWN and are overwritten by every parse that succeeds.
 */
package app.consent;

import app.privacy.ConsentInfo;

import java.util.HashSet;

final class ConsentFetcher {
    private final ConsentContext holder;
    private final ConsentResponse response;
    private int status = 0;
    private ConsentInfo.ConsentState consentState = ConsentInfo.ConsentState.UNKNOWN;

    ConsentFetcher(
            ConsentContext holder,
            ConsentResponse response) {
        this.holder = holder;
        this.response = response;
    }

    final ConsentResult parse() throws ConsentException {
        boolean exit = response.statusCode == 8;
        // The misconfiguration flag is set before the status switch, so a code-8 response has
        // already flagged the callback by the time the switch throws; every other code clears the
        // flag.
        ConsentContext.getCallback(holder).setMisconfigured(exit);

        // Codes 2 to 4 collapse to status 3, code 5 to 2 and code 6 to 1; codes 0, 1, 7, 8 and
        // unknown codes throw, so the later steps run only for codes 2 through 6.
        switch (response.statusCode) {
            case 0:
            case 1:
            default:
                throw new ConsentException(1, "Invalid response from server.");
            case 2:
            case 3:
            case 4:
                status = 3;
                break;
            case 5:
                status = 2;
                break;
            case 6:
                status = 1;
                break;
            case 7:
                throw new ConsentException(1, "Invalid response from server: " + response.message);
            case 8:
                throw new ConsentException(3, "Publisher misconfiguration: " + response.message);
        }

        // Only requirement 2 or 3 gets past this switch; a response rejected here has already
        // updated the callback's misconfiguration flag, but not its keys or the store.
        switch (response.requirement) {
            case 0:
            case 1:
            default:
                throw new ConsentException(1, "Invalid response from server.");
            case 2: // required
                consentState = ConsentInfo.ConsentState.REQUIRED;
                break;
            case 3: // not required
                consentState = ConsentInfo.ConsentState.NOT_REQUIRED;
                break;
        }

        ConsentRequest request = null;

        // A request is built only when the server sent an identifier; otherwise the result carries
        // a null request.
        if (response.identifier != null) {
            request = new ConsentRequest(response.version, response.identifier);
        }

        // The keys are copied into a fresh HashSet, so duplicates collapse and later changes to
        // response.keys don't reach the callback.
        ConsentContext.getCallback(holder).setKeys(new HashSet<>(response.keys));

        for (ConsentEntry entry : response.entries) {
            String type;

            // Action 2 maps to a write and action 3 to a clear, and every applied entry passes the
            // same config object.
            switch (entry.action) {
                case 2:
                    type = "write";
                    break;
                case 3:
                    type = "clear";
                    break;
                default:
                    type = null;
                    break;
            }

            // Entries with any other action are skipped
            if (type != null) {
                ConsentContext.getStore(holder).apply(type, entry.key, ConsentContext.getConfig(holder));
            }
        }

        return new ConsentResult(status, consentState, request, null);
    }
}
