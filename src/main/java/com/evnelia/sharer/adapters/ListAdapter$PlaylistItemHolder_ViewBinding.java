/*
 * Wires a list row into a ListAdapter.PlaylistItemHolder by looking up its text and image views by
 * id and storing them in the holder's fields; unbind leaves both references in place.
 */
package com.evnelia.sharer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelia.sharer.R;

public class ListAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
  public ListAdapter$PlaylistItemHolder_ViewBinding(ListAdapter.PlaylistItemHolder target,
      View source) {
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
