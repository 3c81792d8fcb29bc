package com.ellevio.mobilebankansar;

/**
 * App-wide settings: the way requests reach the bank.
 */
public class Constants {
    public enum ConnectionMode {
        INTERNET,
        SMS
    }

    public static ConnectionMode CONNECTION_MODE = ConnectionMode.INTERNET;
}
