package com.velvalia.jalra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Each item is "repeat|countId|style|number|title|taalStyle". For example, "2|1|Adi|0|Intro|8-120"
 * shows the title Intro, the info 8-120 and the repeat 2.
 */
class PlayListAdapter extends ArrayAdapter<String> {
	Count[] countObjects;

    public PlayListAdapter(Context context, List<String> items, Count[] countObjects) {
        super(context, R.layout.play_list_view, items);
        this.countObjects = countObjects;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String playDetails = getItem(position);
        // Defaults used when the item has fewer fields. A non-numeric repeat or countId throws
        // NumberFormatException, and countId must be a valid index into countObjects.
        int repeatCount = 1;
        int countObjectID = 1;
        String playStyle = "End";

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.play_list_view, parent, false);
        }

        StringTokenizer tokens = new StringTokenizer(playDetails, "|");

        if (tokens.hasMoreTokens()) {
            repeatCount = Integer.parseInt(tokens.nextToken());
        }
        if (tokens.hasMoreTokens()) {
            countObjectID = Integer.parseInt(tokens.nextToken());
        }
        if (tokens.hasMoreTokens()) {
            playStyle = tokens.nextToken();
        }

        // Lookup view for data population
        CheckedTextView info = convertView.findViewById(R.id.textView);
        // Color check of text box by matching styles in the list and styles in the Dropdown
        if (countObjects[countObjectID].styleListOpt.indexOf(playStyle) == -1) {
        	info.setBackgroundResource(R.drawable.play_list_error_background);
            convertView.setBackgroundResource(R.drawable.curved_error_background);
        } else {
        	info.setBackgroundResource(R.drawable.play_list_background);
            convertView.setBackgroundResource(R.drawable.curved_background);
        }

        // The fourth field is parsed only to move past it; a non-numeric value still throws.
        if (tokens.hasMoreTokens()) {
            Integer.parseInt(tokens.nextToken());
        }
        if (tokens.hasMoreTokens()) {
            playDetails = tokens.nextToken();
        } else {
            playDetails = "End";
        }
        String taalStyle = "4-140";
        if (tokens.hasMoreTokens()) {
            taalStyle = tokens.nextToken();
        }

        info.setText(playDetails);
        // To identify which item is clicked by user
        info.setTag(position);
        ((TextView)convertView.findViewById(R.id.textInfo)).setText(taalStyle);
        convertView.findViewById(R.id.editTitle).setTag(position);
        // To set / reset check and uncheck of the file
		convertView.findViewById(R.id.imageView).setTag(info);
        // Rows are reused, so every text and tag is set again on each call rather than only when
        // the view is inflated.
        Button button = convertView.findViewById(R.id.repeatCount);
        button.setText(String.format(Locale.getDefault(), "%d", repeatCount));
		button.setTag(position);
        // To identify which button is clicked by user
		convertView.findViewById(R.id.moveUp).setTag(position);
		convertView.findViewById(R.id.moveDown).setTag(position);
        // Return the completed view to render on screen
        return convertView;
    }
}
