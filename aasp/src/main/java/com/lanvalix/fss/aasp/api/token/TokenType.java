/*
 * Categories that Token.classify assigns; UNKNOWN covers anything matching no other rule.
 */
package com.lanvalix.fss.aasp.api.token;

public enum TokenType
{
    ACCESS,
    AUTH,
    REFRESH,
    SSO,
    UNKNOWN,
    SSOGUID
}
