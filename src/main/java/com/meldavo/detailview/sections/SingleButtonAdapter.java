package com.meldavo.detailview.sections;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.EventsManager;

/**
 * A section read from no rows (share, note): one row holding an optional text (e.g. the note)
 * above a button. In the KM app the section's card footer carries the button, so the row shows
 * only the text and there is no row without one.
 */
public class SingleButtonAdapter extends MegCursorAdapter {

    private final Context context;
    private final String buttonTitle;
    private View.OnClickListener onButtonClickListener;
    private String text;

    public SingleButtonAdapter(Context context, String buttonTitle) {
        super(context, R.layout.detail_view_single_button_item, null, new String[0], new int[0], 0);
        this.context = context;
        this.buttonTitle = buttonTitle;
    }

    public void setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /** The text shown above the button; none when null or empty. */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getCount() {
        if (EventsManager.getInstance().isKMApp()) {
            return TextUtils.isEmpty(text) ? 0 : 1;
        }
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.detail_view_single_button_item, null);

        TextView textView = (TextView) view.findViewById(R.id.single_button_text);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        TextView button = (TextView) view.findViewById(R.id.single_button);
        if (EventsManager.getInstance().isKMApp()) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(buttonTitle);
            button.setOnClickListener(onButtonClickListener);
        }
        return view;
    }
}
