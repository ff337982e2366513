/*
 * Contract a fragment fulfils for VersionsHandler: it supplies the versions cursor, the API whose
 * selected id filters refresh events, and the Fragment whose activity builds the popup adapter.
 */
package com.taldatra.app.fragments.handlers;

import android.app.Fragment;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.taldatra.app.adapters.detailviews.MyAPIIf;

public interface VersionsHandlingFragment {

	public Cursor getVersionsCursor();

	public MyAPIIf getApi();
	

	public Fragment getFragment();

	public String getSPActiveVersion();
	

	public VersionsHandler getVersionsHandler();

	public boolean performDeleteVersion(long id, long version) throws RemoteException, OperationApplicationException;
	
	public String getCanonicalTableName();


}
