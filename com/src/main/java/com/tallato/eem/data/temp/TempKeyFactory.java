package com.tallato.eem.data.temp;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;

/** Hands out keys of temp entries, which are never stored. */
public class TempKeyFactory {

    private static long _nextID = 0;

    private static class TempKey extends DirectoryEntryKey {
        TempKey(long id) {
            super(id);
        }

        public String getFactoryTag() {
            return "temp";
        }

        public String toString() {
            return "temp." + _id;
        }
    }

    public static synchronized DirectoryEntryKey getNextID() {
        return new TempKey(++_nextID);
    }
}
