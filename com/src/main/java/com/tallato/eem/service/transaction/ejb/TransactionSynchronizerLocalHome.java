package com.tallato.eem.service.transaction.ejb;

import com.tallato.eem.util.TransactionSynchronizer;
import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/** Home of TransactionSynchronizerLocal, bound in JNDI as "TransactionSynchronizerLocal". */
public interface TransactionSynchronizerLocalHome extends EJBLocalHome {
    TransactionSynchronizerLocal create(Integer transactionId, TransactionSynchronizer synchronizer) throws CreateException;
}
