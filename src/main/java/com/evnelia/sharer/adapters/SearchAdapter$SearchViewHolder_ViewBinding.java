/*
 * Binds the views of one search-result row to the fields of a SearchViewHolder, which
 * ButterKnife.bind runs from that holder's constructor. The five required views must exist in
 * whichever layout was inflated. The button fields come from optional lookups, so a row inflated
 * from a layout without buttons leaves them null. The quoted field names only label the error
 * raised when a required view is missing.
 */
package com.evnelia.sharer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelia.sharer.R;

public class SearchAdapter$SearchViewHolder_ViewBinding implements Unbinder {
  public SearchAdapter$SearchViewHolder_ViewBinding(SearchAdapter.SearchViewHolder target, View source) {
    // Fails with an error naming the quoted field when the inflated layout has no view with this
    // id or the view is not an ImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.itemThumbnailView, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.itemVideoTitleView, "field 'titleView'", TextView.class);
    target.detailsView = Utils.findRequiredViewAsType(source, R.id.itemAdditionalDetails, "field 'detailsView'", TextView.class);
    target.itemDurationView = Utils.findRequiredViewAsType(source, R.id.itemDurationView, "" +
        "field 'itemDurationView'", TextView.class);
    target.itemHandle = Utils.findRequiredViewAsType(source, R.id.itemHandle, "field 'itemHa" +
        "ndle'", ImageView.class);
    // The three buttons are optional while the other views are required; these are the fields
    // SearchViewHolder null-checks.
    target.btnMusic = Utils.findOptionalViewAsType(source, R.id.btn_music, "field 'btnMusic'", LinearLayout.class);
    target.btnPlay = Utils.findOptionalViewAsType(source, R.id.btn_play, "field 'btnPlay'", LinearLayout.class);
    target.btnVideo = Utils.findOptionalViewAsType(source, R.id.btn_video, "field 'btnVideo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
