package com.ellevio.mobilebankansar.listener;

/**
 * Told which action-bar menu button of a map screen was clicked (0 is the AR button).
 */
public interface MenuClickListener {

    void onMenuClick(int buttonId);
}
