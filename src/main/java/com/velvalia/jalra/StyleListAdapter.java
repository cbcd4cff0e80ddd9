package com.velvalia.jalra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Shows one style name per row. Rows are reused views, so the text and tags must be set on every
 * call.
 */
class StyleListAdapter extends ArrayAdapter<String> {
 
    public StyleListAdapter(Context context, List<String> styles) {
        super(context, R.layout.style_list_view, styles);
    }

    /**
     * The position tag tells the click handler which item was chosen.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String styleDetails = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.style_list_view, parent, false);
        }

        // Lookup view for data population
        CheckedTextView info = convertView.findViewById(R.id.textView);
        // Populate the data into the template view using the data object
        info.setText(styleDetails);
        // To identify which item is clicked by user
        info.setTag(position);
        // To set / reset check and uncheck of the file
		convertView.findViewById(R.id.imageView).setTag(info);
        // Return the completed view to render on screen
        return convertView;
    }
}
