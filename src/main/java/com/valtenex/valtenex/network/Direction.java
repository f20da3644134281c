/*
 * Marks which way a message travels: client to server, or server to client.
 */
package com.valtenex.valtenex.network;

/** 报文方向。 */
public enum Direction {
    C2S, S2C
}
