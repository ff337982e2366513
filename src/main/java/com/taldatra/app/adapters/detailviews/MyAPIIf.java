/*
 * Adds to the library's APIif the calls MyAPI provides for reading the selected page's type and
 * overridden version, and for jumping to an id at an optional version.
 */
package com.taldatra.app.adapters.detailviews;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.APIif;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;

public interface MyAPIIf extends APIif
{
    public Optional<Long> getSelectedOverriddenVersion();

    public DetailTypeEnum getSelectedPageType();

    public void requestVersion(long versionedDetailId, Optional<Long> versionedVersion,
            DetailTypeEnum versionedDetailType);
}
