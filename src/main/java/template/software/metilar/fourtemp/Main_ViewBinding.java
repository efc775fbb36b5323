/*
 * Connects a Main activity to its layout. It looks up the text, ad container and progress
 * indicator, wires the Instructions, Policy and Next buttons to onViewClicked, and fills imageList
 * and buttonList from the given root view. unbind clears each field and listener exactly once, and
 * a second unbind is an error.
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

public class Main_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null means this binding is already released.
   */
  private Main target;

  /**
   * This and the next two fields keep the three buttons only so that unbind can remove their click
   * listeners.
   */
  private View buttonInstructionsView;

  private View buttonPolicyView;

  private View buttonNextView;

  /**
   * Searches from the window's decor view, so every bound id must be present in the activity's
   * current content.
   */
  @UiThread
  public Main_ViewBinding(Main target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Main_ViewBinding(final Main target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.layoutAdView = Utils.findRequiredViewAsType(source, R.id.layoutAdView, "field 'layoutAdView'", LinearLayout.class);
    target.aviProgress = Utils.findRequiredViewAsType(source, R.id.aviProgress, "field 'aviProgress'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.buttonInstructions, "method 'onViewClicked'");
    buttonInstructionsView = view;
    // DebouncingOnClickListener drops repeated clicks in quick succession before they reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPolicy, "method 'onViewClicked'");
    buttonPolicyView = view;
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
    // The list order image1, image2, image3 is what the URL order and rotations in Main depend on.
    target.imageList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image2, "field 'imageList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image3, "field 'imageList'", ImageView.class));
    // The three clickable buttons are looked up a second time so onShow can make them visible
    // together.
    target.buttonList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.buttonInstructions, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonPolicy, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonNext, "field 'buttonList'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    Main target = this.target;
    // Makes a repeated unbind fail loudly instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.layoutAdView = null;
    target.aviProgress = null;
    target.imageList = null;
    target.buttonList = null;

    // Listeners are removed because each anonymous listener holds the activity through target.
    buttonInstructionsView.setOnClickListener(null);
    buttonInstructionsView = null;
    buttonPolicyView.setOnClickListener(null);
    buttonPolicyView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
