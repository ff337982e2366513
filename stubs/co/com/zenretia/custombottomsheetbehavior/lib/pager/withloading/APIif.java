// Stand-in for withloading.APIif of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): what the map screen's sheet shows.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;

import com.google.common.base.Optional;

public interface APIif {
    BottomSheetPage getSelectedPage();

    Optional<Long> getSelectedId();
}
