// Small replacement of the popup library, written for this app: only the builder calls it makes.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

/**
 * The stub Builder keeps only these few options, unlike XPopup's, which holds many more.
 */
public class XPopup {

    public static class Builder {
        private boolean hasShadowBg = true, dismissOnTouchOutside = true, dismissOnBackPressed = true;
        private boolean autoFocusEditText = true, autoOpenSoftInput = true;
        private View atView;

        /**
         * The context is ignored in this stub, unlike XPopup, whose Builder keeps it.
         */
        public Builder(Context context) {
        }

        public Builder hasShadowBg(boolean value) {
            hasShadowBg = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        public Builder dismissOnBackPressed(boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder autoFocusEditText(boolean value) {
            autoFocusEditText = value;
            return this;
        }

        public Builder autoOpenSoftInput(boolean value) {
            autoOpenSoftInput = value;
            return this;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setOptions(hasShadowBg, dismissOnTouchOutside, dismissOnBackPressed, autoFocusEditText, autoOpenSoftInput, atView);
            return popup;
        }
    }
}
