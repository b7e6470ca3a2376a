/*
 * Shows an image clipped to a rounded shape. Each draw pass renders the normal `ImageView` content
 * into an offscreen bitmap. It then erases the corners with a cached alpha mask drawn in CLEAR
 * mode, and copies the result onto the real canvas. The mask is rebuilt only when the canvas size
 * changes.
 */
package application.master.writesmsbyvoice.com.SplashExit.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private Paint bitmapPaint;
    private Paint maskPaint;
    private Bitmap maskBitmap;
    private float borderWidth;

    public CircleImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The mask is filled opaque, then the rounded rectangle inside it is cleared, so only the
     * corners keep alpha. The radius is a fixed 150 px, so a 300×300 view ends up as a full
     * circle, while larger views get only rounded corners.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);

        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF rect = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rect, 150f, 150f, paint);

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,
                context.getResources().getDisplayMetrics());
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With CLEAR, each pixel where the mask has alpha is erased in the offscreen image,
        // leaving the corners transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Keeps the view in the drawing pass so the `draw` override below runs.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new bitmap is allocated on every draw pass; a 300×300 canvas at 4 bytes per pixel
        // takes 360,000 bytes.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);
        // The mask is built at the canvas size and reused until that size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        // Order matters: the content must be in the offscreen bitmap before the mask erases the
        // corners, and only the masked result is copied to the screen.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
    }

}
