// Stand-in for com.faradaj.blurbehind.OnBlurCompleteListener (BlurBehind UI library, not served
// by any registry). A stand-in with the one callback the app implements.
package com.faradaj.blurbehind;

/**
 * Called when BlurBehind has the blurred picture ready.
 */
public interface OnBlurCompleteListener {

    void onBlurComplete();
}
