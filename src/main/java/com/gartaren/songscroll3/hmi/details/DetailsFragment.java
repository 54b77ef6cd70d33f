package com.gartaren.songscroll3.hmi.details;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.songlist.SongListItem;

/**
 * The details list of DetailsActivity: a header naming the song, album or folder, the
 * expandable list of actions and a close button. DetailsAdapter finishes this fragment's activity
 * and starts purchases from it.
 */
public class DetailsFragment extends Fragment {
    private static final Logger L = new Logger(DetailsFragment.class);

    /**
     * Kept so that refresh can find the list after onCreateView has returned.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.v("onCreateView");
        view = inflater.inflate(R.layout.details_fragment, container, false);

        // The close button finishes the whole activity, not just this fragment.
        view.findViewById(R.id.det_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Object object = ((DetailsActivity) getActivity()).getObject();
        // The song, album or folder may have left the library since the long press.
        if (object == null) {
            // finish does not end this method. The inflated view is still returned, without a
            // header or rows.
            getActivity().finish();
        } else {
            // The cast assumes that whatever getObject returns is a SongListItem.
            setHeader((SongListItem) object);
            refresh();
        }
        return view;
    }

    /**
     * Builds a new adapter, so purchase states are read again and the locked rows follow them.
     */
    void refresh() {
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.det_list);
        // The object is looked up again on each refresh rather than kept from creation.
        Object object = ((DetailsActivity) getActivity()).getObject();
        // Building a new adapter makes the rows read the purchase states afresh.
        listView.setAdapter(new DetailsAdapter(getActivity(), listView, object, this));
    }

    /**
     * Song: title, by artist, on album. Album: name, by artist. Folder: its path. The album art
     * (a song's album's, a folder's first song's) stands beside them when there is any, else the
     * object's icon.
     */
    private void setHeader(SongListItem sli) {
        String line1;
        String line2 = null;
        String line3 = null;
        int icon;
        // The art comes from the object itself. Only a song switches to its album.
        SongListItem art = sli;
        if (sli instanceof Song) {
            Song song = (Song) sli;
            line1 = song.getTitle();
            line2 = song.getArtist().getName();
            line3 = song.getAlbum().getDispName();
            icon = R.drawable.title;
            art = song.getAlbum();
        } else if (sli instanceof Album) {
            Album album = (Album) sli;
            line1 = album.getDispName();
            line2 = album.getArtist().getName();
            icon = R.drawable.album;
        } else {
            // Anything that is neither a Song nor an Album is taken to be a Folder, and the cast
            // fails for any other type.
            line1 = ((Folder) sli).getPath();
            icon = R.drawable.folder;
        }

        ImageView img = (ImageView) view.findViewById(R.id.detlh_img);
        // A null bitmap means there is no art, and the object's icon is shown instead.
        Bitmap bitmap = PlayerService.getAlbumArtBitmap(art, true);
        if (bitmap != null)
            img.setImageBitmap(bitmap);
        else
            img.setImageResource(icon);
        ((TextView) view.findViewById(R.id.detlh_line1)).setText(line1);
        // A song fills both lines, an album only the artist line, and a folder neither, so both of
        // a folder's lines are hidden.
        setLine(R.id.detlh_line2a, R.id.detlh_line2, R.string.by, line2);
        setLine(R.id.detlh_line3a, R.id.detlh_line3, R.string.on, line3);
    }

    /**
     * A null value hides the line and its label.
     */
    private void setLine(int labelId, int valueId, int labelText, String value) {
        TextView label = (TextView) view.findViewById(labelId);
        TextView text = (TextView) view.findViewById(valueId);
        if (value != null) {
            label.setText(labelText);
            text.setText(value);
        } else {
            // GONE rather than INVISIBLE, so the hidden lines take up no space. Nothing here makes
            // them visible again.
            label.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        }
    }
}
