/*
 * Static helpers that set the maximum horizontal and vertical scroll offsets and the source of an
 * AccessibilityRecord. Each one forwards to a nested helper class, which calls the record's own
 * method. The outer class has setters only, so code that needs to read the maximum scroll values
 * calls MaxScrollHelper directly.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordCompat {
    public static void setMaxScrollX(AccessibilityRecord record, int scrollX) {
        MaxScrollHelper.setMaxScrollX(record, scrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int scrollY) {
        MaxScrollHelper.setMaxScrollY(record, scrollY);
    }

    /**
     * The source is a view plus a virtual descendant id, so a record can point at a child that the
     * view draws itself rather than at a real child view.
     */
    public static void setSource(AccessibilityRecord record, View view, int virtualDescendantId) {
        SourceHelper.setSource(record, view, virtualDescendantId);
    }

    public static abstract class MaxScrollHelper {
        public static int getMaxScrollX(AccessibilityRecord accessibilityRecord) {
            return accessibilityRecord.getMaxScrollX();
        }

        public static int getMaxScrollY(AccessibilityRecord accessibilityRecord) {
            return accessibilityRecord.getMaxScrollY();
        }

        public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
            accessibilityRecord.setMaxScrollX(maxScrollX);
        }

        public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
            accessibilityRecord.setMaxScrollY(maxScrollY);
        }
    }

    public static abstract class SourceHelper {
        public static void setSource(AccessibilityRecord accessibilityRecord, View root, int virtualDescendantId) {
            accessibilityRecord.setSource(root, virtualDescendantId);
        }
    }
}
