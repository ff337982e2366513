/*
 * Holds SpecifiedQuery, a mutable bundle of content-provider query parts plus paging by limit and
 * offset, which callers fill in and read through public fields.
 */
package com.taldatra.app.contentproviders;

import android.net.Uri;

public final class MasterHelper {
	public static final class SpecifiedQuery {
		public Uri uri;
		public String[] projection;
		public String selection;
		public String[] selectionArgs;
		public String sortOrder;
		public int limit;
		public int offset;

        /**
         * The projection, the selection and its arguments start as null and are left for the
         * caller to assign afterwards.
         */
        public SpecifiedQuery(Uri uri, String sortOrder, int limit, int offset){
			this.uri = uri;
			this.projection = null;
			this.selection = null;
			this.selectionArgs = null;
			this.sortOrder = sortOrder;
			this.limit = limit;
			this.offset = offset;
        }
		
    	@Override
    	public final String toString() {
    		return "Uri=" + uri + " projection=" + projection + " selection=" + selection + " selectionArgs=" + selectionArgs + " sortOrder=" + sortOrder + " limit=" + limit + " offset=" + offset;
    	}
	}
}
