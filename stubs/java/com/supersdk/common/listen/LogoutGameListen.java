package com.supersdk.common.listen;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public interface LogoutGameListen {
    void confirm();

    void cancel();
}
