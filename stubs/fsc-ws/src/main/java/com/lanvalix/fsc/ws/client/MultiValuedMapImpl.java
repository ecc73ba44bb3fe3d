// Stand-in for the maker's com.lanvalix.fsc.ws.client.MultiValuedMapImpl (library not available here).
package com.lanvalix.fsc.ws.client;

import javax.ws.rs.core.MultivaluedHashMap;

/** A plain MultivaluedMap. */
public class MultiValuedMapImpl<K, V> extends MultivaluedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
