/*
 * Declares which offer types a fragment filters by.
 */
package com.taldatra.app.fragments;

import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;

import java.util.List;

public interface IfFilteringFragment {
    List<FilterableOfferTypeEnum> filterOfferTypes();
}
