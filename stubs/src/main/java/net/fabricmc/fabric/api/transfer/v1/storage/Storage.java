// Stand-in for Fabric Transfer API Storage.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Iterator;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> extends Iterable<StorageView<T>> {
    default boolean supportsInsertion() {
        return true;
    }

    /** Returns how much of maxAmount was inserted; undone if the transaction is aborted. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    default boolean supportsExtraction() {
        return true;
    }

    long extract(T resource, long maxAmount, TransactionContext transaction);

    @Override
    Iterator<StorageView<T>> iterator();
}
