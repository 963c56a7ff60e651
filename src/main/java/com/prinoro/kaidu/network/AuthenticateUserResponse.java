package com.prinoro.kaidu.network;

/**
 * Answer to a sign-in: a Firebase custom token for signInWithCustomToken.
 */
public class AuthenticateUserResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
