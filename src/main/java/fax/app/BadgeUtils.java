/*
 * Puts a count badge on a layered menu icon. setBadgeCount reuses the badge already in the
 * ic_badge layer when there is one, otherwise it makes a new one. It then sets the count and
 * installs the badge in that layer. The badge draws a red circle with bold white text at the top
 * right of its bounds, or nothing when its text is empty.
 */
package fax.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.gartaza.fax886.R;

/**
 * Draws a count into the badge layer (id ic_badge) of a menu icon.
 */
public class BadgeUtils {
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        // Reusing the existing badge avoids new paints on every count change; a drawable of any
        // other type in that layer is replaced.
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(context);
        badge.setCount(count);
        // Mutating first keeps the layer change out of other icons that share this drawable's
        // constant state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

    /** A red dot with the count in it, in the top right corner; nothing for 0. */
    public static class BadgeDrawable extends Drawable {
        final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String text = "";

        BadgeDrawable(Context context) {
            dotPaint.setColor(0xFFF44336);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setCount(int count) {
            // For example, 0 or -3 gives "" (no badge), 7 gives "7", and 150 gives "99+".
            text = count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (text.isEmpty()) {
                return;
            }
            Rect bounds = getBounds();
            // The circle's diameter is half the shorter side: 48 by 48 bounds give radius 12,
            // centred at right minus 12 and top plus 12.
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float x = bounds.right - radius;
            float y = bounds.top + radius;
            canvas.drawCircle(x, y, radius, dotPaint);
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // CENTER alignment centres the text across, and moving the baseline down by half the
            // measured text height centres it vertically in the dot.
            canvas.drawText(text, x, y + textBounds.height() / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
