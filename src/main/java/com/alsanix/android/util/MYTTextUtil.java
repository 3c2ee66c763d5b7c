/*
 * Holds a tag handler for Html.fromHtml that turns list items into lines that start with a bullet.
 */
package com.alsanix.android.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class MYTTextUtil {

    /**
     * Shows an HTML list as lines that start with a bullet.
     */
    public static class UnorderedListTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
            if (opening && tag.equalsIgnoreCase("li")) {
                // A bullet goes straight on only at the start of the text or after a newline;
                // after "• one" the next item gets "\n• " so that it starts a new line.
                final boolean lineStart = output.length() == 0 || output.charAt(output.length() - 1) == '\n';
                output.append(lineStart ? "• " : "\n• ");
            } else if (!opening && tag.equalsIgnoreCase("ul")) {
                output.append('\n');
            }
        }
    }
}
