/*
 * Stand-in for the ActionsContentView side-menu library (shared.ui.actionscontentview):
 * a layout holding an actions view (its first child, the side menu) and a content view
 * (its second child). a() says whether the actions show, d() shows them, e() shows the content only.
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
		e();
	}

	private View actions() {
		return getChildAt(0);
	}

	// is the actions (menu) side shown
	public boolean a() {
		return actions() != null && actions().getVisibility() == View.VISIBLE;
	}

	// shows the actions side next to the content
	public void d() {
		if (actions() != null) {
			actions().setVisibility(View.VISIBLE);
		}
	}

	// shows the content side only
	public void e() {
		if (actions() != null) {
			actions().setVisibility(View.GONE);
		}
	}
}
