/*
 * Immutable left, top, right and bottom inset value with field-based equality, converting to and
 * from the platform Insets type.
 */
package app.compat.insets;

import android.graphics.Insets;

public final class InsetsValue {

    public static final InsetsValue EMPTY = new InsetsValue(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public InsetsValue(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsValue fromPlatform(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public static InsetsValue of(int left, int top, int right, int bottom) {
        // All-zero input returns the shared EMPTY instance instead of allocating; equals still
        // compares fields, so callers need not rely on identity.
        return (left == 0 && top == 0 && right == 0 && bottom == 0) ? EMPTY : new InsetsValue(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so only another InsetsValue can be equal.
        if (obj == null || InsetsValue.class != obj.getClass()) {
            return false;
        }
        InsetsValue other = (InsetsValue) obj;
        return this.bottom == other.bottom && this.left == other.left && this.right == other.right && this.top == other.top;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in left, top, right, bottom order with multiplier 31; for (1, 2, 3,
        // 4) this gives ((1*31+2)*31+3)*31+4 = 31810.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
    }

    public final Insets toPlatform() {
        return Insets.of(this.left, this.top, this.right, this.bottom);
    }
}
