package com.facebook;

/**
 * Stand-in for the Facebook sign-in session (the real service can't be had here). The game only
 * holds a reference of this type and never calls it.
 */
public class Session {
}
