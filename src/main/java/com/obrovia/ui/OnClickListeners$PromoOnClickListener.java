/*
 * Opens the promo-code dialog on click and sends the entered code to the server. onClick inflates
 * the dialog and attaches helper listeners: background taps dismiss, the panel swallows clicks,
 * and both the Done key and the post button call postPromo before dismissing.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrovia.api.ObroViaApi;
import com.presspadapp.mobileacademyforteachers.R;

public class OnClickListeners$PromoOnClickListener implements View.OnClickListener {

    private final Activity context;

    public OnClickListeners$PromoOnClickListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = new Dialog( context, android.R.style.Theme_Translucent_NoTitleBar );
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        dialog.setContentView(R.layout.dialog_promo);

        RelativeLayout dialogParent = (RelativeLayout) dialog.findViewById(R.id.subDialog);
        LinearLayout subDiag = (LinearLayout) dialog.findViewById(R.id.dialogSubMain);
        dialogParent.setOnClickListener(new OnClickListeners$PromoOnClickListener$1(this, dialog));
        subDiag.setOnClickListener(new OnClickListeners$PromoOnClickListener$2(this));
        EditText promoET = (EditText) subDiag.findViewById(R.id.promoText);

        promoET.setOnEditorActionListener(new OnClickListeners$PromoOnClickListener$3(this, dialog));
        Button btnPost = (Button) subDiag.findViewById(R.id.promoBtn);

        btnPost.setOnClickListener(new OnClickListeners$PromoOnClickListener$4(this, dialog));
        dialog.show();
        // Set after show, so the dialog opens with the soft keyboard hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Finds the promo field through the parent of the view passed in, so that view must share a
     * layout group with promoText. The raw text, even when empty, goes to the RedeemPromocode
     * task.
     */
    void postPromo(View v) {
        View parent = (View) v.getParent();
        EditText promoText = (EditText)parent.findViewById(R.id.promoText);
        String promo = promoText.getText().toString();
        ObroViaApi.RedeemPromocode rp = new ObroViaApi.RedeemPromocode(context);
        rp.execute(promo);
    }
}
