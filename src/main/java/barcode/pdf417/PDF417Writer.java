package barcode.pdf417;

import androidx.appcompat.app.a0_2;

import c3.g_2;
import c3.v_2;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link j3.b_2}.
 */
public final class PDF417Writer implements v_2 {

  /**
   * default white space (margin) around the code
   */
  private static final int WHITE_SPACE = 30;

  /**
   * default error correction level
   */
  private static final int DEFAULT_ERROR_CORRECTION_LEVEL = 2;

  /**
   * Encode the contents to PDF417 Code
   *
   * @param contents The contents to encode in the PDF417 code
   * @param width The preferred width in pixels
   * @param height The preferred height in pixels
   * @return bit matrix representing PDF417 code image
   */
  @Override
  public j3.b_2 a(String contents,
                             c3.a_2 format,
                             int width,
                             int height,
                             Map hints) {
    if (format != c3.a_2.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    a4.d_2 encoder = new a4.d_2();

    int errorCorrectionLevel = DEFAULT_ERROR_CORRECTION_LEVEL;
    int margin = WHITE_SPACE;

    if (hints != null) {
      // Hint values go through toString, so both string and typed values are read.
      if (hints.containsKey(g_2.PDF417_COMPACT)) {
        encoder.h(Boolean.parseBoolean(hints.get(g_2.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(g_2.PDF417_COMPACTION)) {
        // An unknown compaction name throws IllegalArgumentException from valueOf.
        encoder.i(a4.c_2.valueOf(hints.get(g_2.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(g_2.PDF417_DIMENSIONS)) {
        // A PDF417_DIMENSIONS hint is not supported and always fails here
        a0_2.a(hints.get(g_2.PDF417_DIMENSIONS));
        throw null;
      }
      if (hints.containsKey(g_2.MARGIN)) {
        // Non-numeric margin or level text throws NumberFormatException.
        margin = Integer.parseInt(hints.get(g_2.MARGIN).toString());
      }
      if (hints.containsKey(g_2.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(g_2.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(g_2.CHARACTER_SET)) {
        // An unknown charset name throws from Charset.forName.
        Charset encoding = Charset.forName(hints.get(g_2.CHARACTER_SET).toString());
        encoder.j(encoding);
      }
    }

    return encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  public static j3.b_2 encodeMatrix(a4.d_2 encoder,
                                                String contents,
                                                int errorCorrectionLevel,
                                                int width,
                                                int height,
                                                int margin) {
    encoder.e(contents, errorCorrectionLevel);
    byte[][] originalScale = encoder.f().b(1, 4);

    boolean rotated = false;
    // Rotates when the requested box and the unscaled matrix differ in being taller than wide;
    // equal sides count as not taller.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate90(originalScale);
      rotated = true;
    }

    // Uses the size after rotation. Example: a matrix 100 wide and 40 tall with a 300 by 200
    // request gives scaleX 3, scaleY 5 and scale 3.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale = Math.min(scaleX, scaleY);

    // A scale of 0 or 1 keeps the unscaled matrix, which can exceed the requested size.
    if (scale > 1) {
      // scale << 2 is four times scale, keeping the 1:4 ratio of the unscaled call. The rebuilt
      // matrix is rotated again to match.
      byte[][] scaledMatrix = encoder.f().b(scale, scale << 2);
      if (rotated) {
        scaledMatrix = rotate90(scaledMatrix);
      }
      return buildBitMatrix(scaledMatrix, margin);
    }

    return buildBitMatrix(originalScale, margin);
  }

  // Sets a bit for every module equal to 1; input rows are written from the bottom up inside the margin.
  public static j3.b_2 buildBitMatrix(byte[][] input,
                                                            int margin) {

    // Empty input throws on input[0].
    int inputWidth = input[0].length;
    int inputHeight = input.length;
    int bufferHeight = inputHeight + (margin * 2);
    int bufferWidth = inputWidth + (margin * 2);

    j3.b_2 output = new j3.b_2(bufferWidth, bufferHeight);
    output.c();

    for (int inputY = 0, outputY = output.i() - margin - 1; inputY < inputHeight; inputY++, outputY--) {
      for (int inputX = 0; inputX < inputWidth; inputX++) {
        // Only bytes equal to 1 set a bit.
        if (input[inputY][inputX] == 1) {
          output.o(inputX + margin, outputY);
        }
      }
    }
    return output;
  }

  // Takes and rotates the input 90 degrees
  public static byte[][] rotate90(byte[][] input) {
    int inputWidth = input[0].length;
    int inputHeight = input.length;
    byte[][] output = new byte[inputWidth][inputHeight];
    for (int inputY = 0; inputY < inputHeight; inputY++) {
      // Row y becomes column height-1-y, a clockwise turn. Example: 2 rows by 3 columns become 3
      // by 2, and input[0][2] lands at output[2][1].
      int outputX = inputHeight - inputY - 1;
      for (int inputX = 0; inputX < inputWidth; inputX++) {
        output[inputX][outputX] = input[inputY][inputX];
      }
    }
    return output;
  }

}
