package com.supersdk.common.listen;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public interface LogoutListen {
    void logout_success(String data);

    void logout_defeat(String data);

    void defeat(String data);
}
