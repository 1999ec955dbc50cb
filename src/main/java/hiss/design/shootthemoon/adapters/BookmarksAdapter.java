/*
 * Builds one list row per bookmarked page, showing the page's thumbnail, its 1-based position in
 * the magazine, and delete and view buttons. The adapter holds an array of page IDs and resolves
 * each one through the shared Magazine when a row is drawn. Button presses go back to the caller
 * through BookmarksAdapterListener; delete also removes the bookmark from the Magazine before the
 * listener hears of it.
 */
package hiss.design.shootthemoon.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Page;

/**
 * Adapter used to create the UI for bookmarks list
 */
public class BookmarksAdapter extends ArrayAdapter<Integer> {

    private Context context = null;
    private int layoutResourceId;
    /**
     * Page IDs of the bookmarked pages in row order; the same array is handed to ArrayAdapter.
     */
    private Integer[] data = null;
    private Magazine magazine = null;
    private BookmarksAdapterListener listener = null;

    public BookmarksAdapter(Context context, int layoutResourceId, Integer[] data, Magazine magazine, BookmarksAdapterListener listener) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.magazine = magazine;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if(row == null)
        {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        Integer bookmark = data[position];
        Page page = magazine.getPage(bookmark);
        ImageView thumbnail = (ImageView)row.findViewById(R.id.bookmark_thumbnail);
        // The thumbnail is decoded from disk on every bind; if the file can't be decoded,
        // decodeFile returns null and the image view is cleared.
        Bitmap bmp = BitmapFactory.decodeFile(page.zoomImage.thumbnailPath);
        thumbnail.setImageBitmap(bmp);
        TextView pageNumberLabel = (TextView)row.findViewById(R.id.bookmark_page_number);
        // Shows the page's index in the magazine plus one, so a page at index 4 reads "5".
        pageNumberLabel.setText("" + (magazine.pages.indexOf(page)+1));

        ImageButton deleteBookmark = (ImageButton)row.findViewById(R.id.bookmark_delete_button);
        // The ID rides on the button's tag so the click handler reads the ID of whichever bookmark
        // the row is bound to now, even after the row is recycled.
        deleteBookmark.setTag(bookmark);
        deleteBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageID = (Integer)v.getTag();
                magazine.removeBookmark(pageID);

                if (listener != null) {
                    listener.bookmarkDeleteButtonPressed(pageID);
                }
            }
        });

        ImageButton viewBookmark = (ImageButton)row.findViewById(R.id.bookmark_view_button);
        viewBookmark.setTag(bookmark);
        viewBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageID = (Integer)v.getTag();

                if (listener != null) {
                    listener.bookmarkViewButtonPressed(pageID);
                }
            }
        });

        return row;
    }

    public interface BookmarksAdapterListener {
        public void bookmarkViewButtonPressed(int pageID);
        public void bookmarkDeleteButtonPressed(int pageID);
    }
}
