/*
 * Binds WhereFiles' annotated fields and its click handler to views found under a source view, and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as the
 * source. Each lookup fails if its id is missing, and both buttons pass their clicks to
 * onViewClicked through a debouncing listener.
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

public class WhereFiles_ViewBinding implements Unbinder {
  private WhereFiles target;

  /**
   * Kept so that unbind can detach this view's listener.
   */
  private View buttonInstructionsView;

  private View buttonPrevView;

  @UiThread
  public WhereFiles_ViewBinding(WhereFiles target) {
    // setContentView must already have run, so that the ids exist under the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WhereFiles_ViewBinding(final WhereFiles target, View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.layoutAdView = Utils.findRequiredViewAsType(source, R.id.layoutAdView, "field 'layoutAdView'", LinearLayout.class);
    target.aviProgress = Utils.findRequiredViewAsType(source, R.id.aviProgress, "field 'aviProgress'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.buttonInstructions, "method 'onViewClicked'");
    buttonInstructionsView = view;
    // The debouncing listener filters out rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPrev, "method 'onViewClicked'");
    buttonPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The same two buttons back both the click handler and buttonList, in the order given by
    // @BindViews.
    target.buttonList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.buttonInstructions, "field 'buttonList'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.buttonPrev, "field 'buttonList'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    WhereFiles target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.image = null;
    target.layoutAdView = null;
    target.aviProgress = null;
    target.buttonList = null;

    // Clearing the listeners leaves the views with no reference to target after unbinding.
    buttonInstructionsView.setOnClickListener(null);
    buttonInstructionsView = null;
    buttonPrevView.setOnClickListener(null);
    buttonPrevView = null;
  }
}
