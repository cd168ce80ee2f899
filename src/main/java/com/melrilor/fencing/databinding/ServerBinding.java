/*
 * Gives typed access to the server layout's score, card, priority, paired-device and timer views.
 * It is built the same way as the remote binding: inflate creates the view and delegates to bind,
 * which looks each child up by ID and either returns a complete instance or throws for the first
 * missing one. serverLayout and the root are the same LinearLayout.
 */
package com.melrilor.fencing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrilor.fencing.MyCountDownTimer;
import com.melrilor.fencing.R;

public final class ServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pairedDevice;

  /**
   * Typed as the app's MyCountDownTimer view; the view with this ID must be of that class, or the
   * implicit cast on the generic lookup's result throws ClassCastException.
   */
  @NonNull
  public final MyCountDownTimer serverChronometer;

  @NonNull
  public final TextView serverDelimeterView;

  @NonNull
  public final LinearLayout serverLayout;

  @NonNull
  public final TextView serverLeftCard;

  @NonNull
  public final TextView serverLeftPriority;

  @NonNull
  public final TextView serverLeftScore;

  @NonNull
  public final TextView serverRightCard;

  @NonNull
  public final TextView serverRightPriority;

  @NonNull
  public final TextView serverRightScore;

  /**
   * Private, so bind is the only way to obtain an instance, and it calls this only with every view
   * already found.
   */
  private ServerBinding(@NonNull LinearLayout rootView, @NonNull TextView pairedDevice,
      @NonNull MyCountDownTimer serverChronometer, @NonNull TextView serverDelimeterView,
      @NonNull LinearLayout serverLayout, @NonNull TextView serverLeftCard,
      @NonNull TextView serverLeftPriority, @NonNull TextView serverLeftScore,
      @NonNull TextView serverRightCard, @NonNull TextView serverRightPriority,
      @NonNull TextView serverRightScore) {
    this.rootView = rootView;
    this.pairedDevice = pairedDevice;
    this.serverChronometer = serverChronometer;
    this.serverDelimeterView = serverDelimeterView;
    this.serverLayout = serverLayout;
    this.serverLeftCard = serverLeftCard;
    this.serverLeftPriority = serverLeftPriority;
    this.serverLeftScore = serverLeftScore;
    this.serverRightCard = serverRightCard;
    this.serverRightPriority = serverRightPriority;
    this.serverRightScore = serverRightScore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the remote binding, attaching is done by hand after inflating, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing breaks out with its ID.
    int id;
    // The label lets any failed lookup jump past the return to the error code below, with id left
    // unchanged.
    missingId: {
      id = R.id.pairedDevice;
      TextView pairedDevice = ViewBindings.findChildViewById(rootView, id);
      if (pairedDevice == null) {
        break missingId;
      }

      id = R.id.serverChronometer;
      MyCountDownTimer serverChronometer = ViewBindings.findChildViewById(rootView, id);
      if (serverChronometer == null) {
        break missingId;
      }

      id = R.id.serverDelimeterView;
      TextView serverDelimeterView = ViewBindings.findChildViewById(rootView, id);
      if (serverDelimeterView == null) {
        break missingId;
      }

      // The root itself serves as serverLayout, so no missing-ID check applies here, and a root
      // that is not a LinearLayout throws ClassCastException.
      LinearLayout serverLayout = (LinearLayout) rootView;

      id = R.id.serverLeftCard;
      TextView serverLeftCard = ViewBindings.findChildViewById(rootView, id);
      if (serverLeftCard == null) {
        break missingId;
      }

      id = R.id.serverLeftPriority;
      TextView serverLeftPriority = ViewBindings.findChildViewById(rootView, id);
      if (serverLeftPriority == null) {
        break missingId;
      }

      id = R.id.serverLeftScore;
      TextView serverLeftScore = ViewBindings.findChildViewById(rootView, id);
      if (serverLeftScore == null) {
        break missingId;
      }

      id = R.id.serverRightCard;
      TextView serverRightCard = ViewBindings.findChildViewById(rootView, id);
      if (serverRightCard == null) {
        break missingId;
      }

      id = R.id.serverRightPriority;
      TextView serverRightPriority = ViewBindings.findChildViewById(rootView, id);
      if (serverRightPriority == null) {
        break missingId;
      }

      id = R.id.serverRightScore;
      TextView serverRightScore = ViewBindings.findChildViewById(rootView, id);
      if (serverRightScore == null) {
        break missingId;
      }

      return new ServerBinding((LinearLayout) rootView, pairedDevice, serverChronometer,
          serverDelimeterView, serverLayout, serverLeftCard, serverLeftPriority, serverLeftScore,
          serverRightCard, serverRightPriority, serverRightScore);
    }
    // For example, if serverLeftScore is absent while the earlier views were all found, id still
    // holds R.id.serverLeftScore and the message ends in id/serverLeftScore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
