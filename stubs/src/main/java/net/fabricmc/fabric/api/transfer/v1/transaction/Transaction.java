// Stand-in for Fabric Transfer API Transaction (outer transactions only; one open at a time).
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements AutoCloseable, TransactionContext {
    /**
     * In this stub one slot serves the whole JVM, unlike Fabric, which tracks the open transaction
     * per thread.
     */
    private static Transaction open;

    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<OuterCloseCallback> outerCloseCallbacks = new ArrayList<>();
    private boolean closed;

    private Transaction() {
    }

    public static Transaction openOuter() {
        if (open != null) {
            throw new IllegalStateException("An outer transaction is already open");
        }
        open = new Transaction();
        return open;
    }

    public void commit() {
        close(Result.COMMITTED);
    }

    public void abort() {
        close(Result.ABORTED);
    }

    /** Closing a transaction that was neither committed nor aborted aborts it. */
    @Override
    public void close() {
        if (!closed) {
            abort();
        }
    }

    private void close(Result result) {
        if (closed) {
            throw new IllegalStateException("Transaction already closed");
        }
        try {
            for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
                closeCallbacks.get(i).onClose(this, result);
            }
        } finally {
            closed = true;
            open = null;
        }
        for (OuterCloseCallback callback : outerCloseCallbacks) {
            callback.afterOuterClose(result);
        }
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        checkOpen();
        closeCallbacks.add(closeCallback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
        checkOpen();
        outerCloseCallbacks.add(outerCloseCallback);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Transaction already closed");
        }
    }
}
