package com.supersdk.common.listen;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public interface GameInforListen {
    void game_info_success(String data);

    void game_info_defeat(String data);

    void defeat(String data);
}
