// Stand-in for withloading.BottomSheetDataWithLoading of the in-house custombottomsheetbehavior
// library (co.com.zenretia, not served): data loaded for a page, for the object of the id.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetData;

public interface BottomSheetDataWithLoading extends BottomSheetData {
    long getId();
}
