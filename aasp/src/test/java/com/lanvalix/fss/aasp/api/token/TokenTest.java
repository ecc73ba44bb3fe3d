/*
 * Tests for FSS1 tokens built by TokenFSS1 and parsed back by Token.build: signature checks with
 * the shared secret, expiry handling including the '*' form with no expiry time, and how
 * Token.classify sorts generated token strings by type.
 */
package com.lanvalix.fss.aasp.api.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fss.aasp.api.Aasp;
import com.lanvalix.fss.aasp.api.data.TokenInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;

import org.junit.Test;

/**
 * FSS1 tokens: signature tampering, expiry, classification.
 */
public class TokenTest {

	/**
	 * Provider, secret, consumer, template and user are fixed, so each test varies only the expiry
	 * and the grants.
	 */
	private static TokenFSS1 token(String expiry, String grants) {
		return new TokenFSS1("reader-1", "secret", "destiny-1", "DESTINY-1.0", expiry, "jdoe", grants);
	}

	@Test
	public void buildParseAndVerify() throws Exception {
		String raw = token(TokenFSS1.buildExpiry(60), "read,write").asString();
		TokenFSS1 parsed = (TokenFSS1) Token.build(raw);
		assertTrue(parsed.verifySignature("secret"));
		assertFalse(parsed.isExpired());
		assertTrue(parsed.getSecondsTillExpire() <= 60);
		assertEquals(TokenType.ACCESS, Token.classify(parsed));
		assertFalse(parsed.hasAny("admin"));

		TokenState state = new TokenState(parsed, TokenState.VALID);
		assertEquals("destiny-1", state.getConsumerId());
		assertEquals("read,write", state.getPrincipalGrants());
		assertEquals("{\"access_token\":\"" + raw + "\"}", Aasp.objectToJson(new TokenInfo(raw, null)));
	}

	@Test
	public void tamperingAndExpiry() {
		String raw = token(TokenFSS1.buildExpiry(60), "read").asString();
		// Changing the grants between their ~ separators while keeping the old signature must fail
		// verification with the same secret.
		assertFalse(Token.build(raw.replace("~read~", "~read,admin~")).verifySignature("secret"));
		// Too few fields, or a prefix other than FSS1, make build return null rather than throw.
		assertNull(Token.build("FSS1~too~few"));
		assertNull(Token.build("FSS2~a~b~c~d~e~f~g"));

		assertTrue(token(TokenFSS1.buildExpiry(-1), null).isExpired());
		// An expiry that cannot be parsed counts as expired.
		assertTrue(token("not a date", null).isExpired());
		// With expiry '*' there is no remaining-seconds count, and the token is not treated as
		// expired.
		assertNull(token("*", null).getSecondsTillExpire());
		assertFalse(token("*", null).isExpired());
	}

	@Test
	public void classify() {
		assertEquals(TokenType.AUTH, Token.classify(Token.makeAuthToken()));
		assertEquals(TokenType.REFRESH, Token.classify(Token.makeRefreshToken()));
		assertEquals(TokenType.SSO, Token.classify(Token.makeSsoToken()));
		assertEquals(TokenType.SSOGUID, Token.classify(Token.makeSessionGuid()));
		// Strings not made by the make* factories, and null, are classified UNKNOWN instead of
		// raising.
		assertEquals(TokenType.UNKNOWN, Token.classify("T123"));
		assertEquals(TokenType.UNKNOWN, Token.classify(null));
	}
}
