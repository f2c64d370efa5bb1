/*
 * Wires a menu row into a MenuAdapter.PlaylistItemHolder by looking up its text view by id and
 * storing it in the holder's text field; unbind releases nothing.
 */
package com.evnelia.sharer.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelia.sharer.R;

public class MenuAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
  public MenuAdapter$PlaylistItemHolder_ViewBinding(MenuAdapter.PlaylistItemHolder target,
      View source) {
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
