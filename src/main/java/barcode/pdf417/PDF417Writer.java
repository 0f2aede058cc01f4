/*
 * Renders text as a PDF417 BitMatrix. encode checks the format and reads optional hints into
 * ZXing's PDF417 encoder, along with a margin and an error-correction level. encodeMatrix builds
 * the module grid, rotates it to match the requested orientation, and picks the largest whole
 * scale that fits both width and height. It then copies the grid into a BitMatrix with a blank
 * border. The rotation decided on the unit-scale grid is applied again to the scaled grid.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;



import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class PDF417Writer implements Writer {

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
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                             BarcodeFormat format,
                             int width,
                             int height,
                             Map hints) throws WriterException {
    // Any other format throws IllegalArgumentException, not WriterException.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();

    // Error-correction level 2 and a margin of 30 apply unless hints override them.
    int errorCorrectionLevel = DEFAULT_ERROR_CORRECTION_LEVEL;
    int margin = WHITE_SPACE;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // Hint values are read through toString, so a Boolean or a String both work; any text
        // other than "true", in any case, gives false.
        encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        // valueOf throws IllegalArgumentException for a name that is not a Compaction constant.
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // A PDF417_DIMENSIONS hint is not supported and always fails here
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        // The arguments go in the order maxCols, minCols, maxRows, minRows.
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // parseInt throws NumberFormatException for text that is not an integer, here and for the
        // error-correction hint.
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Charset.forName throws for an unknown or illegal charset name.
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }

    return encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  public static BitMatrix encodeMatrix(PDF417 encoder,
                                                String contents,
                                                int errorCorrectionLevel,
                                                int width,
                                                int height,
                                                int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
    // The unit grid has modules one wide and four tall; the scaled grid below keeps the same 1:4
    // ratio.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

    boolean rotated = false;
    // The grid is rotated when "taller than wide" differs between the request and the grid.
    // Example: a grid 100 wide and 30 tall, with 200×600 requested, becomes 30 wide and 100 tall.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate90(originalScale);
      rotated = true;
    }

    // Integer division: in that example, 200/30 = 6 and 600/100 = 6, so the scale is 6.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale = Math.min(scaleX, scaleY);

    // With a scale of 1 or less, including 0 when the request is smaller than the grid, the unit
    // grid is used, so the output can exceed the requested size.
    if (scale > 1) {
      // The grid is rebuilt from the encoder at scale by 4×scale, and it still needs the same
      // rotation as the unit grid.
      byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
      if (rotated) {
        scaledMatrix = rotate90(scaledMatrix);
      }
      return buildBitMatrix(scaledMatrix, margin);
    }

    return buildBitMatrix(originalScale, margin);
  }

  // Sets a bit for every module equal to 1; input rows are written from the bottom up inside the margin.
  public static BitMatrix buildBitMatrix(byte[][] input,
                                                            int margin) {

    int inputWidth = input[0].length;
    int inputHeight = input.length;
    // The margin is added on all four sides: a 100×30 input with a margin of 30 gives 160×90.
    int bufferHeight = inputHeight + (margin * 2);
    int bufferWidth = inputWidth + (margin * 2);

    BitMatrix output = new BitMatrix(bufferWidth, bufferHeight);
    output.clear();

    // With 30 input rows and a margin of 30 in a 90-row output, input row 0 lands on y 59 and row
    // 29 on y 30.
    for (int inputY = 0, outputY = output.getHeight() - margin - 1; inputY < inputHeight; inputY++, outputY--) {
      for (int inputX = 0; inputX < inputWidth; inputX++) {
        // Only a value of 1 sets a bit; any other byte stays white.
        if (input[inputY][inputX] == 1) {
          output.set(inputX + margin, outputY);
        }
      }
    }
    return output;
  }

  // Takes and rotates the input 90 degrees
  public static byte[][] rotate90(byte[][] input) {
    int inputWidth = input[0].length;
    int inputHeight = input.length;
    // The dimensions are swapped: input rows become output columns.
    byte[][] output = new byte[inputWidth][inputHeight];
    for (int inputY = 0; inputY < inputHeight; inputY++) {
      // Input cell (y, x) moves to (x, height−1−y), so the top input row becomes the rightmost
      // column, a clockwise quarter turn.
      int outputX = inputHeight - inputY - 1;
      for (int inputX = 0; inputX < inputWidth; inputX++) {
        output[inputX][outputX] = input[inputY][inputX];
      }
    }
    return output;
  }

}
