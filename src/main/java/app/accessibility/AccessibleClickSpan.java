/*
 * Clickable text span that turns a tap into an accessibility action: onClick packs the span id
 * into a Bundle and passes it, with the stored action id, to the handler.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityActionHandler actionHandler;
    public final int actionId;

    public AccessibleClickSpan(int spanId, AccessibilityActionHandler actionHandler, int actionId) {
        this.spanId = spanId;
        this.actionHandler = actionHandler;
        this.actionId = actionId;
    }

    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.actionHandler.performAction(this.actionId, bundle);
    }
}
