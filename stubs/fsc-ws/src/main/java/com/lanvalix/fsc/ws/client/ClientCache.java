// Stand-in for the maker's com.lanvalix.fsc.ws.client.ClientCache (library not available here).
package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a client method whose answers may be cached (no cache is kept here). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClientCache {
    int maxSize();
}
