// Stand-in for cardslib's BaseCard (not served here): what cards and their parts share, a context
// and an id.
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

public abstract class BaseCard {
    protected final Context mContext;
    protected String mId;

    protected BaseCard(Context context) {
        mContext = context;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
