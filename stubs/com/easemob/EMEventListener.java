// Stand-in for Easemob's EMEventListener: told, on the main looper, of each chat message that
// arrives for the current user.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
