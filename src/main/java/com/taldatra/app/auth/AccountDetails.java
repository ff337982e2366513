/*
 * Mutable bag of account fields that all start null; toString lists only email, name and gender,
 * skipping any that are null.
 */
package com.taldatra.app.auth;

public final class AccountDetails
{
	public String mToken = null;
	public String mEmail = null;
	public String mName = null;
	public String mPictureUrl = null;
	public String mGender = null;
	
	@Override
	public final String toString()
	{
		// With all three fields null this stays empty; otherwise each present field adds a leading
		// space, e.g. " Email: a Name: b".
		String ret = "";
		if (mEmail != null) { ret += " Email: " + mEmail; }
		if (mName != null) { ret += " Name: " + mName; }
		if (mGender != null) { ret += " Gender: " + mGender; }
		return ret;
	}
}
