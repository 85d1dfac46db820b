/*
 * Holds the register token from the sign-up step.
 */
package com.solraren.tibetandroid.frame.pojo;

/**
 * Registration token handed out for the phone-number sign-up.
 */
public class UserRegToken {

	private String register_token;

	public String getRegister_token() {
		return register_token;
	}
}
