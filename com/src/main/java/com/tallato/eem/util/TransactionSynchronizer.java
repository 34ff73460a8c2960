package com.tallato.eem.util;

import java.io.Serializable;

/** Called back by the transaction it joined (see TransactionSynchronizerLocal). */
public interface TransactionSynchronizer {
    void afterBegin();
    void beforeCompletion();
    void afterCompletion(boolean committed);
    void removeSynchronizer(Serializable transactionId);
}
