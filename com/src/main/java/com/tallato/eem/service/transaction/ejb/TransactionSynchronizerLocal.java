package com.tallato.eem.service.transaction.ejb;

import javax.ejb.EJBLocalObject;

/**
 * Session bean that joins the container's current transaction and calls the synchronizer back
 * (afterBegin, beforeCompletion, afterCompletion) when it ends.
 */
public interface TransactionSynchronizerLocal extends EJBLocalObject {
    void start();
    boolean isActive();
}
