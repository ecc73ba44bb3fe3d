// Stand-in for the maker's com.lanvalix.fsc.ws.client.ClientPath (library not available here).
package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Client-side path of an interface, used by ClientFactory in place of a type-level @Path. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClientPath {
    String value();
}
