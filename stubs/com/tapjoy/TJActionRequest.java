/*
 * Stand-in for the Tapjoy SDK's TJActionRequest (purchase and reward requests of content); the
 * stand-in content makes none.
 */
package com.tapjoy;

public interface TJActionRequest {
}
