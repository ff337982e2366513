// Stand-in for android-pdfview's FileNotFoundException (not served here): unchecked, thrown when
// the PDF file to show does not exist.
package com.joanzapata.pdfview.exception;

public class FileNotFoundException extends RuntimeException {
    public FileNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
