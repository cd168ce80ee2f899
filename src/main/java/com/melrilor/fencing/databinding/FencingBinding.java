/*
 * Turns the inflated fencing layout into one object whose public fields hold its score, card,
 * priority, timer and control views, so callers skip repeated lookups and casts. Both inflate
 * overloads build the view tree and then go through bind. bind looks up each child by id and
 * checks that it was found, and only then calls the private constructor. A missing child stops the
 * whole bind with a NullPointerException naming that id, so a half-filled binding is never
 * returned.
 */
package com.melrilor.fencing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrilor.fencing.MyCountDownTimer;
import com.melrilor.fencing.R;

public final class FencingBinding implements ViewBinding {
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

  /**
   * Declared as the app's own MyCountDownTimer view. If the view at this id is of another class,
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MyCountDownTimer chronometer;

  @NonNull
  public final TextView delimeterView;

  @NonNull
  public final Button doubleHitButton;

  /**
   * Filled from the id fencing_gem_layout. The field uses the camel-case form of that underscored
   * id.
   */
  @NonNull
  public final LinearLayout fencingGemLayout;

  @NonNull
  public final TextView leftCard;

  @NonNull
  public final TextView leftPriority;

  @NonNull
  public final TextView leftScore;

  /**
   * Same object as rootView. bind takes it from the root itself and does not look it up among the
   * children.
   */
  @NonNull
  public final LinearLayout mainLayout;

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
  public final TextView rightCard;

  @NonNull
  public final TextView rightPriority;

  @NonNull
  public final TextView rightScore;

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

  /**
   * Private, and called only from bind after every lookup has succeeded. Parameters follow the
   * field order. Adding a view means changing the field, this list, the assignment, the lookup in
   * bind and the final call together.
   */
  private FencingBinding(@NonNull LinearLayout rootView, @NonNull ImageButton addLeft,
      @NonNull ImageButton addRight, @NonNull Button blackCardLeft, @NonNull Button blackCardRight,
      @NonNull MyCountDownTimer chronometer, @NonNull TextView delimeterView,
      @NonNull Button doubleHitButton, @NonNull LinearLayout fencingGemLayout,
      @NonNull TextView leftCard, @NonNull TextView leftPriority, @NonNull TextView leftScore,
      @NonNull LinearLayout mainLayout, @NonNull Button priority, @NonNull Button priorityLeft,
      @NonNull Button priorityRight, @NonNull Button redCardLeft, @NonNull Button redCardRight,
      @NonNull Button reset, @NonNull Button resetScore, @NonNull Button resetTime1,
      @NonNull Button resetTime2, @NonNull Button resetTime3, @NonNull TextView rightCard,
      @NonNull TextView rightPriority, @NonNull TextView rightScore, @NonNull Button start,
      @NonNull ImageButton substractLeft, @NonNull ImageButton substractRight,
      @NonNull Button yellowCardLeft, @NonNull Button yellowCardRight) {
    this.rootView = rootView;
    this.addLeft = addLeft;
    this.addRight = addRight;
    this.blackCardLeft = blackCardLeft;
    this.blackCardRight = blackCardRight;
    this.chronometer = chronometer;
    this.delimeterView = delimeterView;
    this.doubleHitButton = doubleHitButton;
    this.fencingGemLayout = fencingGemLayout;
    this.leftCard = leftCard;
    this.leftPriority = leftPriority;
    this.leftScore = leftScore;
    this.mainLayout = mainLayout;
    this.priority = priority;
    this.priorityLeft = priorityLeft;
    this.priorityRight = priorityRight;
    this.redCardLeft = redCardLeft;
    this.redCardRight = redCardRight;
    this.reset = reset;
    this.resetScore = resetScore;
    this.resetTime1 = resetTime1;
    this.resetTime2 = resetTime2;
    this.resetTime3 = resetTime3;
    this.rightCard = rightCard;
    this.rightPriority = rightPriority;
    this.rightScore = rightScore;
    this.start = start;
    this.substractLeft = substractLeft;
    this.substractRight = substractRight;
    this.yellowCardLeft = yellowCardLeft;
    this.yellowCardRight = yellowCardRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the outermost LinearLayout of the layout, which is the view a caller places on
    // screen or into a container.
    return rootView;
  }

  @NonNull
  public static FencingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FencingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is passed so the inflater can derive layout params, but attachToRoot stays false.
    // That way inflate returns the layout's own root and not the parent, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.fencing, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FencingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id kept for the error message.
    int id;
    // Labeled block: normal flow ends at the return inside it, so any code after the block runs
    // only when a lookup failed. The checks run in a fixed order, so if several views are missing,
    // only the first one in this order is reported.
    missingId: {
      id = R.id.addLeft;
      // findChildViewById searches below the root and returns null when no view there has this id.
      // Its generic result is cast to ImageButton at the assignment, so a view of another class
      // throws ClassCastException and does not break out.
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

      id = R.id.chronometer;
      // Works like the other lookups. The generic type is inferred as MyCountDownTimer from the
      // declared local type.
      MyCountDownTimer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.delimeterView;
      TextView delimeterView = ViewBindings.findChildViewById(rootView, id);
      if (delimeterView == null) {
        break missingId;
      }

      id = R.id.doubleHitButton;
      Button doubleHitButton = ViewBindings.findChildViewById(rootView, id);
      if (doubleHitButton == null) {
        break missingId;
      }

      // The id here uses underscores, while the local name and field are camel case. Renaming one
      // side alone would make this lookup fail.
      id = R.id.fencing_gem_layout;
      LinearLayout fencingGemLayout = ViewBindings.findChildViewById(rootView, id);
      if (fencingGemLayout == null) {
        break missingId;
      }

      id = R.id.leftCard;
      TextView leftCard = ViewBindings.findChildViewById(rootView, id);
      if (leftCard == null) {
        break missingId;
      }

      id = R.id.leftPriority;
      TextView leftPriority = ViewBindings.findChildViewById(rootView, id);
      if (leftPriority == null) {
        break missingId;
      }

      id = R.id.leftScore;
      TextView leftScore = ViewBindings.findChildViewById(rootView, id);
      if (leftScore == null) {
        break missingId;
      }

      // Not looked up, because the root itself is used. It therefore can never be reported
      // missing. A root that is not a LinearLayout throws ClassCastException here, before the
      // remaining lookups run.
      LinearLayout mainLayout = (LinearLayout) rootView;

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

      id = R.id.rightCard;
      TextView rightCard = ViewBindings.findChildViewById(rootView, id);
      if (rightCard == null) {
        break missingId;
      }

      id = R.id.rightPriority;
      TextView rightPriority = ViewBindings.findChildViewById(rootView, id);
      if (rightPriority == null) {
        break missingId;
      }

      id = R.id.rightScore;
      TextView rightScore = ViewBindings.findChildViewById(rootView, id);
      if (rightScore == null) {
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

      // Reached only when all lookups found their views. The root is cast again for the rootView
      // field, so rootView and mainLayout are the same object.
      return new FencingBinding((LinearLayout) rootView, addLeft, addRight, blackCardLeft,
          blackCardRight, chronometer, delimeterView, doubleHitButton, fencingGemLayout, leftCard,
          leftPriority, leftScore, mainLayout, priority, priorityLeft, priorityRight, redCardLeft,
          redCardRight, reset, resetScore, resetTime1, resetTime2, resetTime3, rightCard,
          rightPriority, rightScore, start, substractLeft, substractRight, yellowCardLeft,
          yellowCardRight);
    }
    // id still holds the last value assigned before the break, which is the id of the missing
    // view. getResourceName turns it into a package:type/name string so the message names the view
    // and not a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets no binding in this case. A layout change that drops or renames one of these
    // views therefore fails here at bind time, not later on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
