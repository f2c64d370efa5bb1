/*
 * A ButterKnife binding. The constructor looks up the three required views in the inflated source
 * and stores them in the fragment's fields. unbind clears those fields and the target, so the
 * fragment no longer holds the views.
 */
package com.evnelia.sharer.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelia.sharer.R;

/**
 * Binds the three views of fragment_info_items onto InfoItemsFragment's fields.
 */
public class InfoItemsFragment_ViewBinding implements Unbinder {
  private InfoItemsFragment target;

  public InfoItemsFragment_ViewBinding(InfoItemsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or has a different type, and names the
    // field in the message.
    target.noResultLayout = Utils.findRequiredViewAsType(source, R.id.noResultLayout, "field 'noResultLayout'", RelativeLayout.class);
    target.loaderLayout = Utils.findRequiredViewAsType(source, R.id.loaderLayout, "field 'loaderLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  /**
   * Call this once per binding; a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    InfoItemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noResultLayout = null;
    target.loaderLayout = null;
    target.recyclerView = null;
  }
}
