package com.rentelix.android.citybike.wien.service;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request with the user name and password it was given.
 */
public class URLAuthenticator extends Authenticator {
	private final String username;
	private final String password;

	public URLAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password.toCharArray());
	}
}
