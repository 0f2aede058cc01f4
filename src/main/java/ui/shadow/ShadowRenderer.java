/*
 * Paints soft shadows onto a Canvas: edges as linear gradients and corners as radial gradients,
 * each fading through three alpha levels of one shadow color. The caller passes a Matrix that
 * places each piece and a RectF that the draw methods change in place. The gradient color and stop
 * arrays are static and are rewritten on each draw, so all instances share them. Each instance
 * reuses its own path and paints from call to call.
 */
package ui.shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowRenderer {
  /**
   * These fractions become alphas of 68, 20 and 0 after multiplying by 255 and truncating.
   */
  private static final float START_ALPHA = .27f;
  private static final float MID_ALPHA = .08f;
  private static final float END_ALPHA = 0f;

  public final Path path = new Path();
  public final Paint erasePaint = new Paint();
  public final Paint edgePaint;
  public final Paint cornerPaint;
  public final Paint centerPaint = new Paint();

  public int startColor;
  public int midColor;
  public int endColor;

  /**
   * The values are written just before each gradient is built and are shared across all instances.
   */
  public static final int[] threeStopColors = new int[3];
  public static final float[] threeStopPositions = {0f, .5f, 1f};

  public static final int[] fourStopColors = new int[4];
  /**
   * drawCorner rewrites stops 1 and 2 on each call; stop 0 pairs with a transparent color.
   */
  public static final float[] fourStopPositions = {0f, 0f, .5f, 1f};

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public ShadowRenderer(int shadowColor) {

    // Field initializers have already created centerPaint, which this call colors.
    setShadowColor(shadowColor); //渐变颜色

    erasePaint.setColor(Color.TRANSPARENT); //透明

    cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);
    // edgePaint copies cornerPaint's dither flag and fill style.
    edgePaint = new Paint(cornerPaint);
  }

  public Paint getCenterPaint() {
    return centerPaint;
  }

  public void setShadowColor(int shadowColor) {
    startColor = ColorUtils.setAlphaComponent(shadowColor, (int) (255 * START_ALPHA));
    midColor = ColorUtils.setAlphaComponent(shadowColor,  (int) (255 * MID_ALPHA));
    endColor = ColorUtils.setAlphaComponent(shadowColor,  (int) (255 * END_ALPHA));

    // The gradient paints take their colors from the arrays at draw time, so a new color reaches
    // them on the next draw.
    centerPaint.setColor(startColor);
  }

  public void drawCorner(Canvas canvas, Matrix matrix, RectF rect, int shadowSize, float startAngle, float sweepAngle) {
    // For an inside corner the ramp runs from endColor up to startColor at the rim. An outside
    // corner starts at startColor and fades out to endColor.
    boolean inside = sweepAngle < 0;
    if (inside) {
      fourStopColors[0] = 0;
      fourStopColors[1] = endColor;
      fourStopColors[2] = midColor;
      fourStopColors[3] = startColor;
    } else {
      // Use path to generate the shadow on the outside of the corner.
      path.rewind();
      path.moveTo(rect.centerX(), rect.centerY());
      path.arcTo(rect, startAngle, sweepAngle);
      path.close();

      float offsetX = -shadowSize;
      float offsetY = -shadowSize;
      // Negative insets grow the caller's rect by shadowSize on each side, so the gradient extends
      // past the corner.
      rect.inset(offsetX, offsetY);

      fourStopColors[0] = 0;
      fourStopColors[1] = startColor;
      fourStopColors[2] = midColor;
      fourStopColors[3] = endColor;
    }

    // The radius comes from the width; a width of zero or less returns without drawing.
    float radius = rect.width() / 2f;
    if (radius <= 0) {
      return;
    }

    // Worked case: an outside corner 20 wide with shadowSize 10 grows to 40, giving a radius of 20
    // and a fraction of 0.5. The gradient is transparent to 0.5, startColor at 0.5, midColor at
    // 0.75 and endColor at 1.
    float cornerInsetFraction = 1f - (shadowSize / radius);
    fourStopPositions[1] = cornerInsetFraction;
    fourStopPositions[2] = cornerInsetFraction + ((1f - cornerInsetFraction) / 2f);
    RadialGradient radialGradient = new RadialGradient(rect.centerX(), rect.centerY(), radius, fourStopColors, fourStopPositions, Shader.TileMode.CLAMP);

    cornerPaint.setShader(radialGradient);
    canvas.save();
    canvas.concat(matrix);
    // The vertical scale lets the circular gradient fill an oval rect.
    canvas.scale(1, rect.height() / rect.width());

    if (!inside) {
      // Keep the shadow out of the corner's own area and erase that area
      canvas.clipPath(path, Region.Op.DIFFERENCE);
      canvas.drawPath(path, erasePaint);
    }
    // With useCenter true, the arc is drawn as a filled wedge from the center.
    canvas.drawArc(rect, startAngle, sweepAngle, true, cornerPaint);
    canvas.restore();
  }

  public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int shadowSize) {
    // The bottom grows and the rect then shifts up, so the top moves up by shadowSize and the
    // bottom stays put: top 0 and bottom 10 with a size of 4 become −4 and 10.
    rect.bottom += shadowSize;

    rect.offset(0, -shadowSize);

    threeStopColors[0] = endColor;
    threeStopColors[1] = midColor;
    threeStopColors[2] = startColor;

    // The gradient is vertical, with endColor at the top and startColor at the bottom.
    LinearGradient shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, threeStopColors, threeStopPositions, Shader.TileMode.CLAMP);
    edgePaint.setShader(shader);

    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(rect, edgePaint);
    canvas.restore();
  }
}
