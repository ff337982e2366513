/*
 * Immutable holder for the data of a user screen: the user, a selector, the location-sharing
 * switch and lists, all users, and the user's votes. equals compares the user and the selector
 * only when both sides have one, then requires equal sharing state, sharing-with list and
 * others-sharing collection. mAllUsers and mMyVotes take no part in equality.
 */
package com.taldatra.app.loaders;

import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.util.Enums.SharingLocationOnOff;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.Vote;

import java.util.Collection;
import java.util.List;

public final class FullUserDetail {

    public final User mUser;
    /**
     * Private and read only by equals.
     */
    private final Selector mSelector;
    public final Collection<Item> mOthersSharingWithMe;
    public final List<Item> mAllUsers;
    public final SharingLocationOnOff mSharingLocationOnOff;
    public final List<Item> mSharingLocationWith;
    public final List<Vote> mMyVotes;

    public FullUserDetail(User user,
                          Selector selector,
                          SharingLocationOnOff sharinglocationOnOff,
                          List<Item>sharingLocationWith,
                          List<Item>allUsers,
                          Collection<Item>othersSharingWithMe, List<Vote> myVotes) {
        this.mUser = user;
        this.mSelector = selector;
        this.mSharingLocationOnOff = sharinglocationOnOff;
        this.mSharingLocationWith = sharingLocationWith;
        this.mAllUsers = allUsers;
        this.mOthersSharingWithMe = othersSharingWithMe;
        this.mMyVotes = myVotes;
    }
    @Override
    public final boolean equals(Object that) {
        FullUserDetail rhs;
        boolean result;
        result = false;
        if(that != null && that instanceof FullUserDetail) {
            rhs = (FullUserDetail)that;
            if(rhs != null) {
                boolean ucheck, trcheck;
                ucheck = mUser != null ? true : false;
                trcheck = rhs.mUser != null ? true : false;
                // A null user on either side skips the user comparison instead of failing it. So a
                // detail with a null user equals one with any user when the remaining fields
                // match.
                if(ucheck == false || trcheck == false || mUser.equals(rhs.mUser) == true) {

                    boolean iconcheck, noteicon_check;
                    iconcheck = mSelector != null ? true : false;
                    noteicon_check = rhs.mSelector != null ? true : false;
                    // Selectors follow the same rule: a null on either side counts as a match.
                    if(iconcheck == false || noteicon_check == false || mSelector.equals(rhs.mSelector) == true) {

                        // These three fields are dereferenced on this object without a null check,
                        // so they must be non-null. List equality is element by element and in
                        // order.
                        if(mSharingLocationOnOff.equals(rhs.mSharingLocationOnOff) == true &&
                           mSharingLocationWith.equals(rhs.mSharingLocationWith) == true &&
                           mOthersSharingWithMe.equals(rhs.mOthersSharingWithMe) == true) {
                               result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

}
