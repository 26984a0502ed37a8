/*
 * Abstract base that implements EventCallback and adds nothing.
 */
package app.base;

import callback.EventCallback;

public abstract class EventCallbackBase implements EventCallback {}
