/*
 * Binds a list of Stream models to rows of the given layout, filling each row's stream_name text
 * with the stream's name.
 */
package com.selnorel.hkg328.perfectplayer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnorel.hkg328.perfectplayer.R;
import com.selnorel.hkg328.perfectplayer.models.Stream;

import java.util.List;

public class StreamAdapter extends ArrayAdapter<Stream> {
    /**
     * The layout id is kept so getView can inflate the same row layout that was passed to the
     * superclass.
     */
    private final int resource;

    public StreamAdapter(Context context, int resource, List<Stream> streams) {
        super(context, resource, streams);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused and only its text is replaced. Any layout passed in must
        // contain a TextView with id stream_name, or the lookup below finds nothing.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.stream_name)).setText(getItem(position).getName());
        return convertView;
    }
}
