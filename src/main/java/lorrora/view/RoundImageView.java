/*
 * An image view that draws only BitmapDrawable content. It crops a square from the bitmap's
 * top-left corner and scales it to fit, centered, in the view. It paints the result through a
 * shader into a rounded rectangle whose corner radii are half the view's size. A square view
 * therefore shows a circle, and other drawables draw nothing, because super.onDraw is never
 * called.
 */
package lorrora.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {

    private float xRadius = 10.0f, yRadius = 10.0f;
    private Paint paint;

    public RoundImageView(Context context) {
        super(context);
        paint = new Paint();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public float getxRadius() {
        return xRadius;
    }

    @SuppressWarnings("unused")
    public void setxRadius(float xRadius) {
        this.xRadius = xRadius;
    }

    public float getyRadius() {
        return yRadius;
    }

    @SuppressWarnings("unused")
    public void setyRadius(float yRadius) {
        this.yRadius = yRadius;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            BitmapShader shader = new BitmapShader(bitmapDrawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            RectF canvasSize = new RectF(0, 0, getWidth(), getHeight());
            RectF bitmapSize;

            int bmWidth = bitmapDrawable.getBitmap().getWidth();
            int bmHeight = bitmapDrawable.getBitmap().getHeight();

            // Takes the shorter side as the square's edge: 200x100 gives a 100x100 square, and
            // 100x200 does too. Because the rect starts at 0,0, the crop comes from the top-left
            // rather than the center.
            if (bmWidth/(float)bmHeight > 1) {
                bitmapSize = new RectF(0, 0, bmHeight, bmHeight);
            } else {
                bitmapSize = new RectF(0, 0, bmWidth, bmWidth);
            }

            // setRectToRect replaces every value of this matrix, so only the square-to-view
            // mapping reaches the shader.
            Matrix matrix = canvas.getMatrix();
            // CENTER keeps the square's aspect ratio; for example, a 100 square in a 300x200 view
            // scales to 200 and shifts 50 right. View areas beside it sample the bitmap past the
            // square, and CLAMP repeats edge pixels beyond its borders.
            matrix.setRectToRect(bitmapSize, canvasSize, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(matrix);

            // Anti-aliasing smooths the curved edge of the rounded shape.
            paint.setAntiAlias(true);
            paint.setShader(shader);

            // Integer division halves the size for each radius, truncating odd sizes (101 gives
            // 50); equal radii on a square view make a full circle.
            canvas.drawRoundRect(canvasSize, getWidth()/2, getHeight()/2, paint);
        }
    }
}
