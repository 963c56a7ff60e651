/*
 * Holds an email and password pair as an authentication request body.
 */
package com.prinoro.kaidu.network;

public class AuthenticateUserRequest {
    public String email;
    public String password;

    AuthenticateUserRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
