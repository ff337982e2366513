// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.converter.ConverterHtmlToText.
package com.onegravity.rteditor.converter;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ConverterHtmlToText {

    /**
     * Tag handler for android.text.Html when turning HTML into plain text: the block tags Html
     * does not know (ordered lists, centered blocks) start and end on a line of their own.
     */
    public static class HtmlToTextTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if ((tag.equalsIgnoreCase("ol") || tag.equalsIgnoreCase("center"))
                    && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
        }
    }
}
