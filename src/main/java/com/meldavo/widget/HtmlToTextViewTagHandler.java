package com.meldavo.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayList;

/**
 * Renders the HTML list tags that Html.fromHtml does not handle itself: each item of a "ul"
 * becomes a bullet line and each item of an "ol" a numbered line. Nested lists are indented.
 */
public class HtmlToTextViewTagHandler implements Html.TagHandler {

    /** One entry per open list: -1 for an unordered list, otherwise the last number used. */
    private ArrayList<Integer> openLists = new ArrayList<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                openLists.add(-1);
            } else {
                closeList(output);
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                openLists.add(0);
            } else {
                closeList(output);
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                startNewLine(output);
                StringBuilder prefix = new StringBuilder();
                for (int i = 1; i < openLists.size(); i++) {
                    prefix.append("\t");
                }
                int last = openLists.size() - 1;
                if (last >= 0 && openLists.get(last) >= 0) {
                    int number = openLists.get(last) + 1;
                    openLists.set(last, number);
                    prefix.append(number).append(". ");
                } else {
                    // An item outside any list is shown as a bullet too.
                    prefix.append("\u2022 ");
                }
                output.append(prefix);
            } else {
                startNewLine(output);
            }
        }
    }

    private void closeList(Editable output) {
        if (!openLists.isEmpty()) {
            openLists.remove(openLists.size() - 1);
        }
        startNewLine(output);
    }

    private void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
