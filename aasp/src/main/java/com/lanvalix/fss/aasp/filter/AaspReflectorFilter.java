package com.lanvalix.fss.aasp.filter;

import com.lanvalix.fsc.crypto.oauth.OAuthLaunchBuilder;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureBuilder.ParameterVO;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The AaspReflectorFilter examines incoming form variables and tries to match them against an AASP customer. This is done by matching against the "OAuth Consumer Key" form
 * variable in the request. If this variable is present and the value begins with "FSS-" then the value of the variable is provided to AASP for app lookup, otherwise the request
 * is simply passed through (pass through means that no filtering is done at all and it would be the responsibility of another filter to process the request).
 * <p>
 * 
 * If an AASP based match occurs, then the filter "signs" the incoming request using OAuth and redirects the original request to AASP.
 * <p>
 */
public class AaspReflectorFilter implements Filter {

	/**
	 * Static, so it is shared by every filter instance in the web application. While it is null,
	 * FSS- requests get a 500 response.
	 */
	private static AaspConnectionInfo aaspInfo;

	/**
	 * Obtains the AaspConnectionInfo for this web application runtime.
	 */
	public static AaspConnectionInfo getAaspConnectionInfo() {
		return aaspInfo;
	}

	/**
	 * Sets the AaspConnectionInfo for this web application runtime.
	 */
	public static void setAaspConnectionInfo(final AaspConnectionInfo aaspInfo) {
		AaspReflectorFilter.aaspInfo = aaspInfo;
	}

	/**
	 * Constructs the AaspReflectorFilter
	 */
	public AaspReflectorFilter() {
		super();
	}

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Reads the incoming request form variables, and if the "OAuth Consumer Key" variable is present and has a value that begins with "FSS-" then obtain customer information
	 * from the AaspConnectionInfo configuration and redirect the request to AASP.
	 */
	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
		final HttpServletRequest httpRequest = (HttpServletRequest)request;
		final HttpServletResponse httpResponse = (HttpServletResponse)response;

		// Set before the first getParameter call, because the servlet container decodes request
		// parameters only once.
		if (!"utf-8".equalsIgnoreCase(request.getCharacterEncoding())) {
			request.setCharacterEncoding("utf-8");
		}

		final String consumerId = request.getParameter("oauth_consumer_key");
		// Only consumer keys starting with "FSS-" are answered here. All other requests go
		// unchanged to the rest of the chain.
		if (consumerId != null && consumerId.startsWith("FSS-")) {

			final String authorization = httpRequest.getHeader("Authorization");
			final String referer = httpRequest.getHeader("Referer");
			// Rebuilt with its query string so the reflected launch carries the exact URL that was
			// called.
			String url = httpRequest.getRequestURL() == null ? null : httpRequest.getRequestURL().toString();
			final String queryString = httpRequest.getQueryString();
			if (queryString != null) {
				url += "?" + queryString;
			}

			String appId = null;
			String aaspLtiEndpoint = null;

			if (aaspInfo != null) {
				final ConnectionInfoVO info = aaspInfo.getAaspConnectionInfo(httpRequest);
				appId = info.getAppId();
				aaspLtiEndpoint = info.getAaspLtiEndpoint();
			}

			final List<ParameterVO> list = new ArrayList<ParameterVO>();
			// Custom values are listed first. Missing values are sent as the string "null" rather
			// than being left out.
			list.add(new ParameterVO("custom_lanvalix_reflected", "true")); // Always
			list.add(new ParameterVO("custom_lanvalix_appid", appId == null ? "null" : appId));
			list.add(new ParameterVO("custom_lanvalix_url", url == null ? "null" : url));
			list.add(new ParameterVO("custom_lanvalix_method", httpRequest.getMethod()));

			if (authorization != null) {
				list.add(new ParameterVO("custom_lanvalix_authorization", authorization));
			}
			if (referer != null) {
				list.add(new ParameterVO("custom_lanvalix_referer", referer));
			}

			// All original request parameters follow. getParameter keeps only the first value of a
			// repeated name.
			final Enumeration<String> e = request.getParameterNames();
			while (e.hasMoreElements()) {
				final String name = e.nextElement();
				list.add(new ParameterVO(name, request.getParameter(name)));
			}

			final int status;
			final String html;
			// Fills the endpoint template, e.g. "/lti/${CONSUMER_ID}/${APP_ID}" with FSS-12 and
			// app 7 becomes "/lti/FSS-12/7".
			if (aaspLtiEndpoint != null) {
				status = 200;
				aaspLtiEndpoint = aaspLtiEndpoint.replace("${CONSUMER_ID}", consumerId == null ? "" : consumerId);
				aaspLtiEndpoint = aaspLtiEndpoint.replace("${APP_ID}", appId == null ? "" : appId);

				html = OAuthLaunchBuilder.toHTML(aaspLtiEndpoint, list);
			}
			else {
				status = 500;
				html = "AASP LTI endpoint has not been configured.";
			}

			httpResponse.setStatus(status);
			httpResponse.setCharacterEncoding("utf-8");
			// The content length is the UTF-8 byte count, not the character count.
			httpResponse.setContentLength(html.getBytes("utf-8").length);
			httpResponse.setContentType("text/html; charset=utf-8");

			// The response is written here and the chain is not called, so no later filter or
			// servlet sees this request.
			final OutputStream out = httpResponse.getOutputStream();
			out.write(html.getBytes("utf-8"));
		}
		else {
			chain.doFilter(request, response);
		}
	}
}
