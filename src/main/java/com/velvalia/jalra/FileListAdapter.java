package com.velvalia.jalra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one playlist file name per row with its publish and delete images. Rows are reused views,
 * so the text and tags must be set on every call.
 */
class FileListAdapter extends ArrayAdapter<String> {

    public FileListAdapter(Context context, List<String> files) {
        super(context, R.layout.file_list_view, files);
    }

    /**
     * The name's tag is the row position and the delete image's tag is the name's view, as
     * onClick_DeleteFile reads them. The publish button's tag is the file name for
     * onClick_uploadFileButton.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String fileName = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_list_view, parent, false);
        }

        // Lookup view for data population
        TextView info = convertView.findViewById(R.id.textView);
        info.setText(fileName);
        // To identify which item is clicked by user
        info.setTag(position);
        // To delete the file of this row
        convertView.findViewById(R.id.imageView).setTag(info);
        // To publish the file of this row
        convertView.findViewById(R.id.publishFile).setTag(fileName);
        // Return the completed view to render on screen
        return convertView;
    }
}
