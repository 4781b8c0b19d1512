/*
 * Starts Kotlin coroutines and turns any throwable raised while creating or first resuming one
 * into a failure on the completion continuation, which is then rethrown to the caller.
 * startCoroutineCancellable builds a coroutine from a block and receiver, intercepts it and
 * resumes it with Unit through the cancellable resume path. startCoroutineUndispatched does the
 * same for an existing continuation without a cancellation callback.
 */
package coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineStarter {

    private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            completion.resumeWith(ResultKt.createFailure(exception));
            // Completion is told first, then the same throwable propagates; rethrow lets a checked
            // throwable escape without a throws clause.
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it.
    private static final <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation completionCancellable = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(completionCancellable, Unit.INSTANCE, onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static void startCoroutineCancellable(Function2 block, Object receiver, Continuation continuation, Function1 callback, int defaultMask, Object unused) {
        // Bit 4 of the mask marks onCancellation as omitted, so null is passed instead.
        if ((defaultMask & 4) != 0) {
            callback = null;
        }
        startCoroutineCancellable(block, receiver, continuation, callback);
    }

    public static final void startCoroutineUndispatched(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }
}
