/*
 * Binds the tagGroup field of a MenuCommonLangueFragment to its layout view, and clears that field
 * again on unbind.
 */
package com.briverix.robotclient.fragment.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briverix.robotclient.R;
import com.briverix.robotclient.widget.TagGroup;

public class MenuCommonLangueFragment_ViewBinding<T extends MenuCommonLangueFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MenuCommonLangueFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws with a message naming field 'tagGroup' if the view tg_comm_language is missing or is
    // not a TagGroup.
    target.tagGroup = Utils.findRequiredViewAsType(source, R.id.tg_comm_language, "field 'tagGroup'", TagGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tagGroup = null;

    this.target = null;
  }
}
