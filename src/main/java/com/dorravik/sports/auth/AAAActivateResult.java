/*
 * Holds the values parsed from an activation reply; REMAINVALIDDAYS starts at "0" and stays that
 * way unless the reply sets it.
 */
package com.dorravik.sports.auth;

import java.io.Serializable;

public class AAAActivateResult implements Serializable {
	public String CODE;
	public String INFO;
	public String USERID;
	public String ACTIVATETM;
	public String TRIAL_CODE;
	public String FORMALUSAGECODE;
	public String REMAINVALIDDAYS = "0";
	public String TOKEN;
}
