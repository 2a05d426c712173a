package com.tellelin.android.exceptions;

/**
 * Base class of the app's own checked exceptions.
 */
public class VPException extends Exception {
}
