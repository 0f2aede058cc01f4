package app.accessibility;

import android.os.Bundle;

/** Runs an accessibility action; AccessibleClickSpan hands its clicks to one. */
public interface AccessibilityActionHandler {
    boolean performAction(int actionId, Bundle arguments);
}
