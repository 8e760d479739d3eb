/*
 * An empty interface that declares no methods, so implementing it adds no code.
 */
package com.nordaren.utils.safelist;

public interface ISafeLoop {
}
