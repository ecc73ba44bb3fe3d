package com.lanvalix.fss.aasp.mock.data;

/**
 * A scope offered by a provider's domain template.
 */
public class MockProviderScope {
}
