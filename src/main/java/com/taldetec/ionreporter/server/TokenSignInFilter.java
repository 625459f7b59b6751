package com.taldetec.ionreporter.server;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.jaas.DefaultJaasAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Signs in the caller of a web service request by the token of its Authorization header, through
 * the JAAS login module, for the services that read the requesting user (Util.getRequestor). A
 * header that is no token leaves the request unsigned: the web services check it themselves.
 */
public class TokenSignInFilter implements Filter {

	private static Logger logger = Logger.getLogger(TokenSignInFilter.class);

	private final ApplicationContext context;

	public TokenSignInFilter(ApplicationContext context) {
		this.context = context;
	}

	public void init(FilterConfig filterConfig) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String token = ((HttpServletRequest) request).getHeader("Authorization");
		try {
			if (token != null && !token.isEmpty()) {
				try {
					SecurityContextHolder.getContext().setAuthentication(context.getBean(
							DefaultJaasAuthenticationProvider.class).authenticate(
							new UsernamePasswordAuthenticationToken("", token)));
				} catch (AuthenticationException e) {
					logger.debug("Authorization header signs no one in: " + e.getMessage());
				}
			}
			chain.doFilter(request, response);
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	public void destroy() {
	}
}
