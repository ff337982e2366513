// Stand-in for pager.BottomSheetData of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): data a page of the sheet shows.
package co.com.zenretia.custombottomsheetbehavior.lib.pager;

public interface BottomSheetData {
}
