package com.tallato.eem.data.cache;

/** Read and write counters of a cache (sinceLastQuery: only since the previous call). */
public interface CacheStatistics {
    long readMisses(boolean sinceLastQuery);
    long memoryReads(boolean sinceLastQuery);
    long diskReads(boolean sinceLastQuery);
    long readAttempts(boolean sinceLastQuery);
    long diskWrites(boolean sinceLastQuery);
    long memoryWrites(boolean sinceLastQuery);
    long diskCount();
}
