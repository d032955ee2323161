/*
 * Carries the values parsed from a registration reply, such as server addresses, token and area;
 * REMAINVALIDDAYS starts at "0".
 */
package com.dorravik.sports.auth;

import java.io.Serializable;

public class AAARegisterResult implements Serializable {
	public String CODE;
	public String INFO;
	public String USERID;
	public String AUTHTM;
	public String TOKEN;
	public String EPGSVR;
	public String VODGSLBSVR;
	public String LIVEGSLBSVR;
	public String AREAID;
	public String TRIAL_CODE;
	public String FORMALUSAGECODE;
	public String REMAINVALIDDAYS = "0";
}
