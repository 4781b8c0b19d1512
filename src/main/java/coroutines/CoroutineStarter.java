package coroutines;

import fc.Callback;
import fc.SuspendBlock;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import core.util.Failure;
import core.util.Result;
import core.util.Unit;

import xb.Continuation;

import yb.CoroutineIntrinsics;

public final class CoroutineStarter {

    /**
     * Reports the failure to the completion first, then rethrows it unchecked. If resumeWith
     * itself throws, that throwable propagates instead of the original one.
     */
    private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            completion.resumeWith(Result.wrap(Failure.create(exception)));
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it.
    private static final <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final <R, T> void startCoroutineCancellable(SuspendBlock<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Callback<? super Throwable, Unit> onCancellation) {
        try {
            Continuation completionCancellable = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(completionCancellable, Result.wrap(Unit.INSTANCE), onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static void startCoroutineCancellable(SuspendBlock block, Object receiver, Continuation continuation, Callback callback, int defaultMask, Object unused) {
        // Mask bit value 4 means the caller omitted the cancellation callback, so it becomes null.
        if ((defaultMask & 4) != 0) {
            callback = null;
        }
        startCoroutineCancellable(block, receiver, continuation, callback);
    }

    public static final void startCoroutineUndispatched(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            Continuation intercepted = CoroutineIntrinsics.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.wrap(Unit.INSTANCE), null, 2, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }
}
