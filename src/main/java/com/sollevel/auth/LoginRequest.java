package com.sollevel.auth;

/**
 * What one login needs besides the credentials; each authentication method has its own request.
 */
public abstract class LoginRequest
{
}
