/*
 * Stand-in for the Tapjoy SDK's TJError: a placement request failed (not connected, or offline).
 */
package com.tapjoy;

public class TJError {
}
