/*
 * Renders each stored article as a list row showing its title and publish date, with unread titles
 * in bold and an icon that reflects read state. Rows are recycled through convertView, so the
 * title typeface and the icon are set explicitly for both the read and the unread state.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.blogg.RSS.Article;

import java.util.List;

public class FeedAdapter extends ArrayAdapter<Article> {

    /**
     * The same list the superclass holds, so items added through the adapter appear here too.
     */
    private List<Article> items;
    /**
     * Date pattern read once from resources; an empty pattern hides the date view instead of
     * formatting the date.
     */
    private String dtf = null;

    public FeedAdapter(Context context, int textViewResourceId,List<Article> items) {
            super(context, textViewResourceId, items);

            dtf = context.getString(R.string.app_date_format);
            this.items = items;
    }    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated only when no recycled row is offered.
                    v = vi.inflate(R.layout.premble_entry, null);
            }
            Article p = items.get(position);
            if (p != null) {
                    TextView name = (TextView) v.findViewById(R.id.contactname);
                    TextView dt = (TextView) v.findViewById(R.id.date);
                    ImageView icon = (ImageView)v.findViewById(R.id.icon);
                    if (name != null) {
                            name.setText(p.getTitle());                            
                            if(p.isRead() == false){
                            	// Unread titles are bold; the else branch resets recycled rows
                            	// that last showed an unread article.
                            	name.setTypeface(null, Typeface.BOLD); 
                            }else{
                            	name.setTypeface(null, Typeface.NORMAL);
                            }
                            
                    }                   
                    if(dt != null){
                    	if(dtf.equals("")){
                    		dt.setVisibility(View.GONE);
                    	}else{
                    		// Formats the publish date using Android's DateFormat pattern letters
                    		// from the resource pattern.
                    		dt.setText(DateFormat.format(dtf, p.getPubDate()));
                    	}
                    }
                    if(icon != null){
                    	if(p.isRead() == true){
                    		icon.setImageResource(R.drawable.is_read_icon);
                    	}else{
                    		icon.setImageResource(R.drawable.item_icon);
                    	}                        
                    }
            }
            return v;
    }
}
