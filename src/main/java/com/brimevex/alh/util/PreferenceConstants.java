/*
 * Shared string keys "account" and "password" kept as constants.
 */
package com.brimevex.alh.util;

public class PreferenceConstants {
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
}
