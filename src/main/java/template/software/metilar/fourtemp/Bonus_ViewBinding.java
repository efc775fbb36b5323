/*
 * Connects Bonus's annotated fields and click handler to views in its window. The constructor
 * looks up each required view by id, stores it in the matching field of the target, and routes
 * clicks on the three buttons to onViewClicked. unbind clears those fields and listeners again,
 * and may run only once.
 */
package template.software.metilar.fourtemp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

public class Bonus_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private Bonus target;

  private View buttonPrevView;

  private View buttonGetView;

  private View buttonRateView;

  @UiThread
  public Bonus_ViewBinding(Bonus target) {
    // The one-argument form searches the activity's decor view, so the whole window is the lookup
    // root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Bonus_ViewBinding(final Bonus target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has a
    // different type.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.layoutAdView = Utils.findRequiredViewAsType(source, R.id.layoutAdView, "field 'layoutAdView'", LinearLayout.class);
    target.aviProgress = Utils.findRequiredViewAsType(source, R.id.aviProgress, "field 'aviProgress'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.buttonPrev, "method 'onViewClicked'");
    buttonPrevView = view;
    // The debouncing listener filters rapid repeat clicks before forwarding them to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonGet, "method 'onViewClicked'");
    buttonGetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRate, "method 'onViewClicked'");
    buttonRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The same three buttons are collected again into buttonList, in the order prev, get, rate.
    target.buttonList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.buttonPrev, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonGet, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonRate, "field 'buttonList'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    Bonus target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.image = null;
    target.layoutAdView = null;
    target.aviProgress = null;
    target.buttonList = null;

    // Removing the listeners drops their references to the target activity.
    buttonPrevView.setOnClickListener(null);
    buttonPrevView = null;
    buttonGetView.setOnClickListener(null);
    buttonGetView = null;
    buttonRateView.setOnClickListener(null);
    buttonRateView = null;
  }
}
