// Stand-in for Fabric Transfer API SnapshotParticipant (rollback through snapshots).
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SnapshotParticipant<T> implements TransactionContext.CloseCallback, TransactionContext.OuterCloseCallback {
    private TransactionContext snapshotTransaction;
    private T snapshot;

    protected abstract T createSnapshot();

    protected abstract void readSnapshot(T snapshot);

    /** Called once the outer transaction in which this participant changed has been committed. */
    protected void onFinalCommit() {
    }

    /** Takes a snapshot the first time this participant changes within the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        if (snapshotTransaction != transaction) {
            snapshot = createSnapshot();
            snapshotTransaction = transaction;
            transaction.addCloseCallback(this);
        }
    }

    @Override
    public void onClose(TransactionContext transaction, TransactionContext.Result result) {
        T taken = snapshot;
        snapshot = null;
        snapshotTransaction = null;
        if (result.wasAborted()) {
            readSnapshot(taken);
        } else {
            transaction.addOuterCloseCallback(this);
        }
    }

    @Override
    public void afterOuterClose(TransactionContext.Result result) {
        onFinalCommit();
    }
}
