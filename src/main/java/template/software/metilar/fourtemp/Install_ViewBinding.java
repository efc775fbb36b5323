/*
 * Binds the Install activity's views and click handlers for ButterKnife. The constructor looks up
 * each required view in source, stores it in the activity's fields and wires the five buttons to
 * onViewClicked through debouncing listeners. unbind reverses this by clearing the fields and the
 * listeners, and it may be called only once.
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

public class Install_ViewBinding implements Unbinder {
  private Install target;

  /**
   * The clicked views are kept so unbind can detach their listeners later.
   */
  private View buttonPrevView;

  private View buttonInstallView;

  private View buttonWhereFilesView;

  private View buttonRateView;

  private View buttonGetBonusView;

  @UiThread
  public Install_ViewBinding(Install target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Install_ViewBinding(final Install target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails, naming the quoted field or method, when the id is missing or
    // the view has a different type.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.layoutAdView = Utils.findRequiredViewAsType(source, R.id.layoutAdView, "field 'layoutAdView'", LinearLayout.class);
    target.aviProgress = Utils.findRequiredViewAsType(source, R.id.aviProgress, "field 'aviProgress'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.buttonPrev, "method 'onViewClicked'");
    buttonPrevView = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a double
    // tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonInstall, "method 'onViewClicked'");
    buttonInstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonWhereFiles, "method 'onViewClicked'");
    buttonWhereFilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRate, "method 'onViewClicked'");
    buttonRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonGetBonus, "method 'onViewClicked'");
    buttonGetBonusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The same five button ids are looked up again for the list, in the order the BindViews
    // annotation gives.
    target.buttonList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.buttonPrev, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonInstall, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonWhereFiles, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonRate, "field 'buttonList'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.buttonGetBonus, "field 'buttonList'", Button.class));
    // Three image views in the order image1, image2, image3, which the activity relies on for its
    // indexes.
    target.imageList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image2, "field 'imageList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image3, "field 'imageList'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    Install target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.layoutAdView = null;
    target.aviProgress = null;
    target.buttonList = null;
    target.imageList = null;

    // Detaches the listeners so the views no longer call into the activity.
    buttonPrevView.setOnClickListener(null);
    buttonPrevView = null;
    buttonInstallView.setOnClickListener(null);
    buttonInstallView = null;
    buttonWhereFilesView.setOnClickListener(null);
    buttonWhereFilesView = null;
    buttonRateView.setOnClickListener(null);
    buttonRateView = null;
    buttonGetBonusView.setOnClickListener(null);
    buttonGetBonusView = null;
  }
}
