/*
 * Stands in for an external identity provider: it serves a canned login form and logout page from
 * the classpath and, when asked to validate a token, builds a principal from hard-coded claim sets
 * without reading the token argument. Request parameters steer the outcome: notAuthenticated or
 * error force a failed status, userInfo picks one of six canned claim sets, and action with
 * launchUrl and appId shapes the trailing launch claims. A session attribute named appId adds
 * extra claims chosen by its prefix. The class holds no fields, so the only state involved is that
 * session attribute, and both HTML pages go through the shared readFile helper.
 */
package com.lanvalix.fss.sso.consumer.mock;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A fake strategy for testing
 */
public class MockThirdPartyLoginStrategy extends LoginStrategy {

	/**
	 * Ignores the request and parameters entirely and returns the same form on every call, typed
	 * as text/html.
	 */
	@Override
	public Response authenticate_impl(HttpServletRequest request, SsoParameter... parameters) {
		String html = "";
		// get HTML
		String fileName = "/mock3rdParty/authenticateForm.html";
		try {
			html = readFile(fileName);
		} catch (IOException e) {
			// An IOException from readFile is turned into a 500 response carrying the resource
			// path, so callers get a Response instead of an exception.
			return Response.serverError()
					.entity("Unable to read file: " + fileName).build();
		}

		// send Response
		return Response.ok(html).type(MediaType.TEXT_HTML_TYPE).build();
	}

	@Override
	public String getStrategyName() {
		return "mock3rdParty";
	}

	/**
	 * Every request is reported as an identity-provider response, whatever it contains.
	 */
	@Override
	public boolean isIdpResponse(HttpServletRequest request) {
		return true;
	}

	@Override
	public boolean isLogoutReturn(HttpServletRequest request) {
		// Never reports a logout return, for any request.
		return false;
	}

	@Override
	public boolean isDiscoveryRequest(HttpServletRequest request) {
		// Never reports a discovery request, for any request.
		return false;
	}

	/**
	 * The token argument is never read; the result depends only on request parameters and the
	 * session's appId attribute. Failure parameters are checked before any claims are built, and
	 * the success path always ends with an application id claim, a local identifier and the
	 * strategy name set on the result.
	 */
	@Override
	public PrincipalWithClaims authenticateToken_impl(HttpServletRequest request, String token) {

		// Only the parameter's presence matters, so an empty value still fails; when both
		// notAuthenticated and error are sent, this check runs first and the credentials status
		// wins.
		if (null != request.getParameter("notAuthenticated")) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);

		}

		if (null != request.getParameter("error")) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR);

		}

		// Created up front but only filled in after the switch and the launch claims are done.
		PrincipalWithClaims result = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATED);

		// the "userInfo" request parameter selects which mock principal's claims are returned

		String userNbr = request.getParameter("userInfo");
		// Absent userInfo becomes 0 and falls to the default case; "3" selects case 3; a
		// non-numeric value such as "abc" makes Integer.parseInt throw NumberFormatException,
		// which leaves this method.
		int userNum = userNbr == null ? 0 : Integer.parseInt(userNbr);

		// Claims are returned in the order added, and the first element later becomes the local
		// identifier.
		List<Claim> claims = new ArrayList<Claim>();

		// add Application context specific claim if appId started with 'overdrive-'
		String appId = (String) request.getSession().getAttribute("appId");
		// getSession() with no arguments creates a session if none exists, so appId is null when
		// the attribute was never set; this prefix claim is added before the switch and so
		// precedes every per-user claim.
		if (appId != null && appId.startsWith("overdrive-")) {
			Claim claim = new Claim("http://overdrive.com/claims/libraryId",
					"4425");
			claims.add(claim);
		}

		Claim claim;

		// Cases 2 to 6 are distinct canned claim sets; every other value, including 0, 1,
		// negatives and anything above 6, uses the default set.
		switch (userNum) {

		// Without a session appId prefix this case adds 14 claims; with the prefix that has role
		// and teacher claims it adds 11 more, for 25 before the launch claims.
		case 2:
		{
			claim = new Claim(ClaimType.FSS_USER_GUID,
					"37E0726D-9079-4AEF-994F-FE472DCBD424");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_DISTRICT_ID, "120002");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_BARCODE, "P 120002");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_VENDOR_PRIMARY_KEYMAP, "DistrictID");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_FIRSTNAME, "Jim");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_MIDDLENAME, "Bo");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_LASTNAME, "Jackson");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_PATRONTYPE, "Patron");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_GRADE, "12");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_EMAIL,
					"jjackson@academy.example");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_DISTRICT_NAME, "Lanvalix Academy");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_ID,
					"203C2396-CAE0-420E-BA25-3EF1EE33CE60");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_TYPE, "High");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_NAME, "Maple High School");
			claims.add(claim);

			// add Biblionasium specific claims if appId started with 'biblionasium-'
			if (appId != null && appId.startsWith("biblionasium-")) {

				// The two teacher groups each carry a GUID, username, first name, last name and
				// email, always five claims per teacher.
				claim = new Claim(ClaimType.BIBLIONASIUM_ROLE, "Student");
				claims.add(claim);

				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERGUID,
						"203C2396-CAE0-420E-BA25-3EF1EE33LIB1");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERNAME, "kpalmer");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERFIRSTNAME, "Karen");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERLASTNAME, "Palmer");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USEREMAIL, "kpalmer@academy.example");
				claims.add(claim);

				// The second teacher here differs from the one in case 3, while the first teacher
				// is the same in cases 2, 3 and the default set.
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERGUID,
						"203C2396-CAE0-420E-BA25-3EF1EE33TEA2");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERNAME, "rcarver");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERFIRSTNAME, "Rob");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERLASTNAME, "Carver");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USEREMAIL, "rcarver@academy.example");
				claims.add(claim);
			} else if (appId != null && appId.startsWith("overdrive-")) {

				// add dev values for Overdrive
				claim = new Claim("http://overdrive.com/claims/authenticationName",
						"demotest2"); // username of a test account in overdrive
				claims.add(claim);
				claim = new Claim("http://overdrive.com/claims/websiteId", "100300");
				claims.add(claim);
			}

		}
			// The break sits outside the braces but still ends the case; the braces only scope the
			// block.
			break;

		// Same shape as case 2 with a different user, grade and elementary location.
		case 3:
		{
			claim = new Claim(ClaimType.FSS_USER_GUID,
					"37E0726D-9079-4AEF-994F-FE472DCBD425");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_DISTRICT_ID, "120003");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_BARCODE, "P 120003");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_VENDOR_PRIMARY_KEYMAP, "DistrictID");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_FIRSTNAME, "John");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_MIDDLENAME, "Henry");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_LASTNAME, "Smith");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_PATRONTYPE, "Patron");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_GRADE, "5");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_EMAIL,
					"jsmith@academy.example");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_DISTRICT_NAME, "Lanvalix Academy");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_ID,
					"203C2396-CAE0-420E-BA25-3EF1EE33CE60");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_TYPE, "Elementary");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_NAME, "Elmwood Elementary School");
			claims.add(claim);

			// add Biblionasium specific claims if appId started with 'biblionasium-'
			if (appId != null && appId.startsWith("biblionasium-")) {

				claim = new Claim(ClaimType.BIBLIONASIUM_ROLE, "Student");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERGUID,
						"203C2396-CAE0-420E-BA25-3EF1EE33LIB1");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERNAME, "kpalmer");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERFIRSTNAME, "Karen");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERLASTNAME, "Palmer");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USEREMAIL, "kpalmer@academy.example");
				claims.add(claim);

				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERGUID,
						"203C2396-CAE0-420E-BA25-3EF1EE33TEA3");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERNAME, "stodd");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERFIRSTNAME, "Sweeney");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERLASTNAME, "Todd");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USEREMAIL, "stodd@academy.example");
				claims.add(claim);
			} else if (appId != null && appId.startsWith("overdrive-")) {

				// add dev values for Overdrive
				claim = new Claim("http://overdrive.com/claims/authenticationName",
						"demotest3"); // username of a test account in overdrive
				claims.add(claim);
				claim = new Claim("http://overdrive.com/claims/websiteId", "100300");
				claims.add(claim);
			}

		}
			break;

		// Unlike cases 2 and 3, this user has no grade claim and a Faculty patron type, and the
		// role prefix adds a single Teacher role claim with no teacher groups.
		case 4:
		{
			claim = new Claim(ClaimType.FSS_USER_GUID,
					"203C2396-CAE0-420E-BA25-3EF1EE33TEA1");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_DISTRICT_ID, "220001");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_BARCODE, "P 220001");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_VENDOR_PRIMARY_KEYMAP, "DistrictID");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_FIRSTNAME, "Mary");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_MIDDLENAME, "Ann");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_LASTNAME, "Margaret");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_PATRONTYPE, "Faculty");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_EMAIL,
					"mmargaret@academy.example");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_DISTRICT_NAME, "Lanvalix Academy");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_ID,
					"203C2396-CAE0-420E-BA25-3EF1EE33CE60");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_TYPE, "Middle");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_NAME, "Oak Middle School");
			claims.add(claim);

			// add Biblionasium specific claims if appId started with 'biblionasium-'
			if (appId != null && appId.startsWith("biblionasium-")) {

				claim = new Claim(ClaimType.BIBLIONASIUM_ROLE, "Teacher");
				claims.add(claim);

			} else if (appId != null && appId.startsWith("overdrive-")) {

				// add dev values for Overdrive
				claim = new Claim("http://overdrive.com/claims/authenticationName",
						"demotest1"); // username of a test account in overdrive
				claims.add(claim);
				claim = new Claim("http://overdrive.com/claims/websiteId", "100300");
				claims.add(claim);
			}

		}
			break;

		// No patron type, grade or location claims, and no prefix-specific claims inside the case,
		// so only the libraryId claim added before the switch can depend on appId here.
		case 5:
		{
			claim = new Claim(ClaimType.FSS_USER_GUID,
					"37E0726D-9079-4AEF-994F-FE472DCBD426");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_DISTRICT_ID, "jjefferson");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_BARCODE, "P 120004");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_VENDOR_PRIMARY_KEYMAP, "DistrictID");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_FIRSTNAME, "Joan");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_MIDDLENAME, "Louise");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_LASTNAME, "Jefferson");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_EMAIL,
					"jjefferson@academy.example");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_DISTRICT_NAME, "Lanvalix Academy");
			claims.add(claim);

		}
			break;

		// No user GUID or name claims are added, only district and location; the role-and-teacher
		// prefix has no effect in this case.
		case 6:

			// location claims only, no user
			claim = new Claim(ClaimType.FSS_DISTRICT_NAME, "Lanvalix Academy");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_ID,
					"203C2396-CAE0-420E-BA25-3EF1EE33CE60");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_TYPE, "Middle");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_NAME, "Oak Middle School");
			claims.add(claim);

			// add dev values for Overdrive
			if (appId != null && appId.startsWith("overdrive-")) {
				claim = new Claim("http://overdrive.com/claims/authenticationName",
						"demotest1"); // username of a test account in overdrive
				claims.add(claim);
				claim = new Claim("http://overdrive.com/claims/websiteId", "100300");
				claims.add(claim);
			}
			break;

		// Reached for the default userInfo of 0 when the parameter is missing, so a bare request
		// always yields this set.
		default:
		{
			claim = new Claim(ClaimType.FSS_USER_GUID,
					"37E0726D-9079-4AEF-994F-FE472DCBD423");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_DISTRICT_ID, "120001");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_BARCODE, "P 120001");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_VENDOR_PRIMARY_KEYMAP, "DistrictID");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_FIRSTNAME, "Jane");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_MIDDLENAME, "Marie");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_LASTNAME, "Johnson");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_PATRONTYPE, "Patron");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_GRADE, "8");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_USER_EMAIL,
					"jjohnson@academy.example");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_DISTRICT_NAME, "Lanvalix Academy");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_ID,
					"203C2396-CAE0-420E-BA25-3EF1EE33CE60");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_TYPE, "Middle");
			claims.add(claim);

			claim = new Claim(ClaimType.FSS_LOCATION_NAME, "Oak Middle School");
			claims.add(claim);

			// add Biblionasium specific claims if appId started with 'biblionasium-'
			if (appId != null && appId.startsWith("biblionasium-")) {

				claim = new Claim(ClaimType.BIBLIONASIUM_ROLE, "Student");
				claims.add(claim);

				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERGUID,
						"203C2396-CAE0-420E-BA25-3EF1EE33LIB1");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERNAME, "kpalmer");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERFIRSTNAME, "Karen");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USERLASTNAME, "Palmer");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER1_USEREMAIL, "kpalmer@academy.example");
				claims.add(claim);

				// The second teacher reuses the GUID, names and email of the case 4 user, so the
				// two canned users refer to each other.
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERGUID,
						"203C2396-CAE0-420E-BA25-3EF1EE33TEA1");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERNAME, "mmargaret");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERFIRSTNAME, "Mary");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USERLASTNAME, "Margaret");
				claims.add(claim);
				claim = new Claim(ClaimType.BIBLIONASIUM_TEACHER2_USEREMAIL, "mmargaret@academy.example");
				claims.add(claim);
			} else if (appId != null && appId.startsWith("overdrive-")) {

				// add dev values for Overdrive
				claim = new Claim("http://overdrive.com/claims/authenticationName",
						"demotest1"); // username of a test account in overdrive
				claims.add(claim);
				claim = new Claim("http://overdrive.com/claims/websiteId", "100300");
				claims.add(claim);
			}

		}
			break;

		}

		// Only presence matters here; any value of action, even empty, takes this branch.
		String launchAction = request.getParameter("action");
		if (launchAction != null) {
			String launchSite = request.getParameter("launchUrl");
			// The launch URL claim is skipped both when launchUrl is absent and when it is an
			// empty string.
			if (launchSite != null && !launchSite.isEmpty()) {
				claim = new Claim(ClaimType.FSS_LAUNCH_URL, launchSite);
				claims.add(claim);
			}
			// This appId comes from the request parameter, not the session attribute used above,
			// and is passed to Claim as-is even when the parameter is missing.
			claim = new Claim(ClaimType.FSS_APPID, request.getParameter("appId"));
			claims.add(claim);
		} else {
			// no launch action: default to the Destiny appId
			claim = new Claim(ClaimType.FSS_APPID, "destiny-ABCD-EFGH");
			claims.add(claim);
		}

		result.setClaims(claims);
		// Every path appends an application id claim, so the list holds at least one element and
		// get(0) cannot fail; the identifier is whichever claim was added first.
		result.setLocalIdentifier(claims.get(0).getValue());
		// The identifier claim type is always the user GUID URI, in every case.
		result.setLocalIdentifierClaim(ClaimType.FSS_USER_GUID.getUri());
		// Uses the same name getStrategyName returns, so the result is tagged mock3rdParty.
		result.setStrategy(getStrategyName());

		return result;
	}

	/**
	 * Mirrors authenticate_impl with the logout page: parameters are ignored and a read failure
	 * becomes a 500 naming the resource.
	 */
	@Override
	public Response logout_impl(HttpServletRequest request, SsoParameter... parameters) {
		String html = "";
		// get HTML
		String fileName = "/mock3rdParty/logoutPage.html";
		try {
			html = readFile(fileName);
		} catch (IOException e) {
			return Response.serverError()
					.entity("Unable to read file: " + fileName).build();
		}

		// send Response
		return Response.ok(html).type(MediaType.TEXT_HTML_TYPE).build();
	}

	@Override
	public String getToken(HttpServletRequest request) throws SsoException {
		// The same constant for every request; nothing in the request is read.
		return "MOCK-IDP-TOKEN";
	}

	@Override
	public AuthenticationStatus pingAuthenticationStatus(
			HttpServletRequest request) {
		// Calls always throw; no status is ever computed.
		throw new UnsupportedOperationException();
	}

	/**
	 * Loads a classpath resource as text, one line at a time, and returns it as one string.
	 */
	private String readFile(String fileName) throws IOException {
		// The leading slash in each caller's path makes the lookup start at the classpath root
		// rather than this class's package.
		InputStream in = this.getClass().getResourceAsStream(fileName);
		// InputStreamReader without a charset decodes with the platform default encoding.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		// read file lines into local string buffer
		String nextLine = null;
		StringBuilder builder = new StringBuilder();
		// readLine strips each line terminator and a "\n" is re-added, so CRLF files come back
		// with LF endings and the result always ends with a newline; an empty resource yields an
		// empty string.
		while (null != (nextLine = reader.readLine())) {
			builder.append(nextLine);
			builder.append("\n");
		}
		// Closing the BufferedReader also closes the wrapped InputStreamReader and resource
		// stream.
		reader.close();

		return builder.toString();
	}

}
