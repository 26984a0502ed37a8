/*
 * Adapts a Job and one fixed argument to a CallbackToFutureAdapter resolver: when the adapter
 * hands over its completer, JobFutures.completeFromJob wires them together and its result is
 * returned.
 */
package app.futures;

import async.Job;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class DelegatingResolver implements CallbackToFutureAdapter.Resolver
{
    public final Job delegate;
    public final Object argument;
    
    public DelegatingResolver(final Job delegate, final Object argument) {
        this.delegate = delegate;
        this.argument = argument;
    }
    
    @Override
    public final Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
        return JobFutures.completeFromJob(this.delegate, this.argument, completer);
    }
}
