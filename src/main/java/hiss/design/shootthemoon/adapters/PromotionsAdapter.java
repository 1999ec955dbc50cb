/*
 * Builds one list row per promotion, filling a title, an HTML-formatted offer and description, and
 * an optional image loaded from a local file. Rows are reused from convertView when Android
 * supplies one and inflated from the given layout otherwise.
 */
package hiss.design.shootthemoon.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.model.Promotion;

/**
 * Adapter used to create the UI for promotions list
 */
public class PromotionsAdapter extends ArrayAdapter<Promotion> {

    private Context context = null;
    private int layoutResourceId;
    private Promotion[] data = null;

    public PromotionsAdapter(Context context, int layoutResourceId, Promotion[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if(row == null)
        {
            // The constructor's context must be an Activity; any other Context makes this cast
            // fail.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        Promotion promotion = data[position];
        TextView titleTextView = (TextView)row.findViewById(R.id.promotion_item_title);
        titleTextView.setText(promotion.title);
        TextView offerTextView = (TextView)row.findViewById(R.id.promotion_item_offer);
        // Offer and description are parsed as HTML, so tags in them render as styling rather than
        // as literal text.
        offerTextView.setText(Html.fromHtml(promotion.offer));

        ImageView promoImage = (ImageView)row.findViewById(R.id.promotion_item_image);
        if (promotion.image != null) {
            // Visibility is set on both branches because a recycled row may arrive with the image
            // hidden by an earlier promotion that had none.
            promoImage.setVisibility(View.VISIBLE);
            Bitmap bm = BitmapFactory.decodeFile(promotion.image.localPath);
            promoImage.setImageBitmap(bm);
        } else {
            promoImage.setVisibility(View.GONE);
        }

        TextView descriptionTextView = (TextView)row.findViewById(R.id.promotion_item_description);
        descriptionTextView.setText(Html.fromHtml(promotion.description));

        return row;
    }
}
