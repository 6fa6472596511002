// Stands in for DBFlow 4's Transaction (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work run in one SQLite transaction on a background queue; success or error is then reported on
 * the main thread. Without an error callback a failure is thrown on the queue thread.
 */
public final class Transaction {
    /**
     * One daemon thread is shared by every database here, whereas DBFlow queues each transaction
     * on its own database's transaction manager.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private final ITransaction transaction;
    private final DatabaseDefinition database;
    private final Success success;
    private final Error error;

    Transaction(Builder builder) {
        transaction = builder.transaction;
        database = builder.database;
        success = builder.success;
        error = builder.error;
    }

    public void execute() {
        queue.execute(() -> {
            try {
                database.executeTransaction(transaction);
            } catch (Throwable failure) {
                if (error == null) {
                    throw new RuntimeException("An exception occurred while executing a transaction", failure);
                }
                new Handler(Looper.getMainLooper()).post(() -> error.onError(this, failure));
                return;
            }
            if (success != null) {
                new Handler(Looper.getMainLooper()).post(() -> success.onSuccess(this));
            }
        });
    }

    public static final class Builder {
        final ITransaction transaction;
        final DatabaseDefinition database;
        Success success;
        Error error;

        public Builder(ITransaction transaction, DatabaseDefinition database) {
            this.transaction = transaction;
            this.database = database;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
