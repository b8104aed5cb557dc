/*
 * Stand-in for the ActionsContentView side-menu library (shared.ui.actionscontentview):
 * a layout holding an actions view (its first child, the side menu) and a content view
 * (its second child).
 */
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ActionsContentView extends LinearLayout {

	public ActionsContentView(Context context) {
		super(context);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showContent();
	}

	private View actions() {
		return getChildAt(0);
	}

	// is the actions (menu) side shown
	public boolean isActionsShown() {
		return actions() != null && actions().getVisibility() == View.VISIBLE;
	}

	// shows the actions side next to the content
	public void showActions() {
		if (actions() != null) {
			actions().setVisibility(View.VISIBLE);
		}
	}

	// shows the content side only
	public void showContent() {
		if (actions() != null) {
			actions().setVisibility(View.GONE);
		}
	}
}
