/*
 * Connects an Instructions activity to its layout. The constructor looks up the text, image, ad
 * container, progress indicator and both buttons in the given root view, writes them into the
 * activity's fields and routes both buttons' clicks to onViewClicked; unbind reverses all of this,
 * once.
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

public class Instructions_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null target marks this binding as already released.
   */
  private Instructions target;

  /**
   * Kept only so unbind can remove the click listener set on buttonPrev; the next field does the
   * same for buttonNext.
   */
  private View buttonPrevView;

  private View buttonNextView;

  /**
   * Uses the window's decor view as the search root, so every id must be present in the activity's
   * current content.
   */
  @UiThread
  public Instructions_ViewBinding(Instructions target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Instructions_ViewBinding(final Instructions target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.layoutAdView = Utils.findRequiredViewAsType(source, R.id.layoutAdView, "field 'layoutAdView'", LinearLayout.class);
    target.aviProgress = Utils.findRequiredViewAsType(source, R.id.aviProgress, "field 'aviProgress'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.buttonPrev, "method 'onViewClicked'");
    buttonPrevView = view;
    // DebouncingOnClickListener drops repeated clicks in quick succession before they reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonNext, "method 'onViewClicked'");
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The same two buttons are looked up again for buttonList, in Prev, Next order.
    target.buttonList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.buttonPrev, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonNext, "field 'buttonList'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    Instructions target = this.target;
    // A second unbind is an error, not a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.image = null;
    target.layoutAdView = null;
    target.aviProgress = null;
    target.buttonList = null;

    // Removing the listeners matters because each anonymous listener holds the activity through
    // target.
    buttonPrevView.setOnClickListener(null);
    buttonPrevView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
