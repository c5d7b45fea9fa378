/*
 * Stand-in for the seek-bar preference library's callback, which no registry here serves: told
 * each value the user picks.
 */
package com.pavelsikun.seekbarpreference;

public interface Persistable {
    void onPersist(int value);
}
