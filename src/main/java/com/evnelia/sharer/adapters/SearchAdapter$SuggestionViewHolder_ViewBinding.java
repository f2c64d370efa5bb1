/*
 * Binds the single query text view of a suggestion row into a SuggestionViewHolder when that
 * holder calls ButterKnife.bind; the view is required and its absence raises an error.
 */
package com.evnelia.sharer.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelia.sharer.R;

public class SearchAdapter$SuggestionViewHolder_ViewBinding implements Unbinder {
  public SearchAdapter$SuggestionViewHolder_ViewBinding(SearchAdapter.SuggestionViewHolder target, View source) {
    target.queryView = Utils.findRequiredViewAsType(source, R.id.txt_query, "field 'queryView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
