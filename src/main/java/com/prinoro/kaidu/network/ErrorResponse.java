/*
 * Base error body carrying a message and a numeric status, which subclasses extend.
 */
package com.prinoro.kaidu.network;

public class ErrorResponse {

    public String message;

    public int status;

    ErrorResponse() {
    }
}
