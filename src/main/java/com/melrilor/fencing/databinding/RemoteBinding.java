/*
 * Holds typed references to the views of the remote layout, so callers reach its buttons and
 * layouts without their own lookups. A caller either inflates the layout through inflate, which
 * hands the new view to bind, or passes an existing view straight to bind. bind resolves each
 * child by ID in a fixed order and builds an instance only when all of them are present; otherwise
 * it throws, naming the first absent ID. The resulting object never changes after construction,
 * and its root and remoteLayout refer to the same LinearLayout.
 */
package com.melrilor.fencing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrilor.fencing.R;

/**
 * Instances come only from bind, since the constructor is private, and every field is assigned
 * exactly once.
 */
public final class RemoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addLeft;

  @NonNull
  public final ImageButton addRight;

  @NonNull
  public final Button blackCardLeft;

  @NonNull
  public final Button blackCardRight;

  @NonNull
  public final Button doubleHitButton;

  @NonNull
  public final LinearLayout fencingGemLayout;

  @NonNull
  public final Button priority;

  @NonNull
  public final Button priorityLeft;

  @NonNull
  public final Button priorityRight;

  @NonNull
  public final Button redCardLeft;

  @NonNull
  public final Button redCardRight;

  /**
   * Same object as rootView, because bind casts the root itself instead of looking up a child.
   */
  @NonNull
  public final LinearLayout remoteLayout;

  @NonNull
  public final Button reset;

  @NonNull
  public final Button resetScore;

  @NonNull
  public final Button resetTime1;

  @NonNull
  public final Button resetTime2;

  @NonNull
  public final Button resetTime3;

  @NonNull
  public final Button start;

  @NonNull
  public final ImageButton substractLeft;

  @NonNull
  public final ImageButton substractRight;

  @NonNull
  public final Button yellowCardLeft;

  @NonNull
  public final Button yellowCardRight;

  private RemoteBinding(@NonNull LinearLayout rootView, @NonNull ImageButton addLeft,
      @NonNull ImageButton addRight, @NonNull Button blackCardLeft,
      @NonNull Button blackCardRight, @NonNull Button doubleHitButton,
      @NonNull LinearLayout fencingGemLayout, @NonNull Button priority,
      @NonNull Button priorityLeft, @NonNull Button priorityRight, @NonNull Button redCardLeft,
      @NonNull Button redCardRight, @NonNull LinearLayout remoteLayout, @NonNull Button reset,
      @NonNull Button resetScore, @NonNull Button resetTime1, @NonNull Button resetTime2,
      @NonNull Button resetTime3, @NonNull Button start, @NonNull ImageButton substractLeft,
      @NonNull ImageButton substractRight, @NonNull Button yellowCardLeft,
      @NonNull Button yellowCardRight) {
    this.rootView = rootView;
    this.addLeft = addLeft;
    this.addRight = addRight;
    this.blackCardLeft = blackCardLeft;
    this.blackCardRight = blackCardRight;
    this.doubleHitButton = doubleHitButton;
    this.fencingGemLayout = fencingGemLayout;
    this.priority = priority;
    this.priorityLeft = priorityLeft;
    this.priorityRight = priorityRight;
    this.redCardLeft = redCardLeft;
    this.redCardRight = redCardRight;
    this.remoteLayout = remoteLayout;
    this.reset = reset;
    this.resetScore = resetScore;
    this.resetTime1 = resetTime1;
    this.resetTime2 = resetTime2;
    this.resetTime3 = resetTime3;
    this.start = start;
    this.substractLeft = substractLeft;
    this.substractRight = substractRight;
    this.yellowCardLeft = yellowCardLeft;
    this.yellowCardRight = yellowCardRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * to anything.
   */
  @NonNull
  public static RemoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attaching is
    // always left false here and done by hand below, so bind receives the same root either way.
    View root = inflater.inflate(R.layout.remote, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing breaks out with its ID.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the ID whose view
      // was not found.
      id = R.id.addLeft;
      ImageButton addLeft = ViewBindings.findChildViewById(rootView, id);
      if (addLeft == null) {
        break missingId;
      }

      id = R.id.addRight;
      ImageButton addRight = ViewBindings.findChildViewById(rootView, id);
      if (addRight == null) {
        break missingId;
      }

      id = R.id.blackCardLeft;
      Button blackCardLeft = ViewBindings.findChildViewById(rootView, id);
      if (blackCardLeft == null) {
        break missingId;
      }

      id = R.id.blackCardRight;
      Button blackCardRight = ViewBindings.findChildViewById(rootView, id);
      if (blackCardRight == null) {
        break missingId;
      }

      id = R.id.doubleHitButton;
      Button doubleHitButton = ViewBindings.findChildViewById(rootView, id);
      if (doubleHitButton == null) {
        break missingId;
      }

      id = R.id.fencing_gem_layout;
      LinearLayout fencingGemLayout = ViewBindings.findChildViewById(rootView, id);
      if (fencingGemLayout == null) {
        break missingId;
      }

      id = R.id.priority;
      Button priority = ViewBindings.findChildViewById(rootView, id);
      if (priority == null) {
        break missingId;
      }

      id = R.id.priorityLeft;
      Button priorityLeft = ViewBindings.findChildViewById(rootView, id);
      if (priorityLeft == null) {
        break missingId;
      }

      id = R.id.priorityRight;
      Button priorityRight = ViewBindings.findChildViewById(rootView, id);
      if (priorityRight == null) {
        break missingId;
      }

      id = R.id.redCardLeft;
      Button redCardLeft = ViewBindings.findChildViewById(rootView, id);
      if (redCardLeft == null) {
        break missingId;
      }

      id = R.id.redCardRight;
      Button redCardRight = ViewBindings.findChildViewById(rootView, id);
      if (redCardRight == null) {
        break missingId;
      }

      // No lookup happens here: the root view itself is cast, so a root that is not a LinearLayout
      // fails with ClassCastException rather than the missing-view error.
      LinearLayout remoteLayout = (LinearLayout) rootView;

      id = R.id.reset;
      Button reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.resetScore;
      Button resetScore = ViewBindings.findChildViewById(rootView, id);
      if (resetScore == null) {
        break missingId;
      }

      id = R.id.resetTime1;
      Button resetTime1 = ViewBindings.findChildViewById(rootView, id);
      if (resetTime1 == null) {
        break missingId;
      }

      id = R.id.resetTime2;
      Button resetTime2 = ViewBindings.findChildViewById(rootView, id);
      if (resetTime2 == null) {
        break missingId;
      }

      id = R.id.resetTime3;
      Button resetTime3 = ViewBindings.findChildViewById(rootView, id);
      if (resetTime3 == null) {
        break missingId;
      }

      id = R.id.start;
      Button start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.substractLeft;
      ImageButton substractLeft = ViewBindings.findChildViewById(rootView, id);
      if (substractLeft == null) {
        break missingId;
      }

      id = R.id.substractRight;
      ImageButton substractRight = ViewBindings.findChildViewById(rootView, id);
      if (substractRight == null) {
        break missingId;
      }

      id = R.id.yellowCardLeft;
      Button yellowCardLeft = ViewBindings.findChildViewById(rootView, id);
      if (yellowCardLeft == null) {
        break missingId;
      }

      id = R.id.yellowCardRight;
      Button yellowCardRight = ViewBindings.findChildViewById(rootView, id);
      if (yellowCardRight == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the same root object is passed both as the root
      // and as remoteLayout.
      return new RemoteBinding((LinearLayout) rootView, addLeft, addRight, blackCardLeft,
          blackCardRight, doubleHitButton, fencingGemLayout, priority, priorityLeft, priorityRight,
          redCardLeft, redCardRight, remoteLayout, reset, resetScore, resetTime1, resetTime2,
          resetTime3, start, substractLeft, substractRight, yellowCardLeft, yellowCardRight);
    }
    // getResourceName turns the numeric ID into a full resource name; for example, if every lookup
    // up to priority succeeds and that view is absent, id still holds R.id.priority and the
    // message ends in id/priority.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
