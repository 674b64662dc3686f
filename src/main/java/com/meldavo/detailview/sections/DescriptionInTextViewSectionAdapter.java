package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.utils.Utils;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.URLImageParser;

/**
 * A section showing one column of the row (a description: plain text or HTML without its own
 * styles) as formatted text with working links and images.
 */
public class DescriptionInTextViewSectionAdapter extends MegCursorAdapter {

    private final String column;

    public DescriptionInTextViewSectionAdapter(Context context, String column) {
        super(context, R.layout.detail_view_description_section_item, null, new String[0], new int[0], 0);
        this.column = column;
    }

    /**
     * The row is the shown entity itself, nothing to open: a tap on it does nothing
     * (DetailViewActionListenerManager.onListChildClickListener ignores null rows).
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String description = ImageSectionAdapter.getString(cursor, column);

        TextView textView = (TextView) view.findViewById(R.id.description);
        String html = Utils.getDescriptionToSupportedHtmlFormat(context, Utils.removeStyleFromDescription(description));
        textView.setText(Html.fromHtml(html, new URLImageParser(context, textView), new HtmlToTextViewTagHandler()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
