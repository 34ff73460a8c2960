package com.tallato.eem.util;

import com.ixrolio.optivity.ncs.Progress;

/**
 * What the current thread's operation runs under: the user, the cache transaction id (0 for
 * none yet), whether the transaction must roll back, and the synchronizer that joined it.
 */
public class OperationContext {

    private static class State {
        UserContext userContext;
        int transactionId;
        boolean rollback;
        TransactionSynchronizer synchronizer;
    }

    private static ThreadLocal _state = new ThreadLocal() {
        protected Object initialValue() {
            return new State();
        }
    };

    private static State state() {
        return (State)_state.get();
    }

    public static UserContext getUserContext() {
        return state().userContext;
    }

    public static void setUserContext(UserContext userContext) {
        state().userContext = userContext;
    }

    public static Progress getProgress() {
        return null;
    }

    public static int getTransactionId() {
        return state().transactionId;
    }

    public static void setTransactionId(int id) {
        state().transactionId = id;
    }

    public static boolean getRollback() {
        return state().rollback;
    }

    public static void setRollback(boolean rollback) {
        state().rollback = rollback;
    }

    public static void setSynchronizer(TransactionSynchronizer synchronizer) {
        state().synchronizer = synchronizer;
    }

    public static boolean isInteractive() {
        return false;
    }

    public static boolean isInEventHandler() {
        return false;
    }
}
