/*
 * Finds PDF417 symbols with ZXing's Detector and decodes each one with PDF417ScanningDecoder. Each
 * Result carries the decoded text, raw bytes, detector points, error-correction level and any
 * PDF417 metadata. decode(image, hints) asks for a single symbol and throws NotFoundException when
 * none is produced, while decodeAll can return several. The decoder's bounds on codeword width
 * come from horizontal distances between the detector's eight points per symbol.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;



import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class PDF417Reader implements Reader {

  /**
   * Locates and decodes a PDF417 code in an image.
   *
   * @return the first result decoded from the image
   */
  @Override
  public Result decode(BinaryBitmap image,
                         Map hints)
      throws ChecksumException, FormatException, NotFoundException {
    // With multiple set to false, the detector looks for only one symbol.
    Result[] result = decodeAll(image, hints, false);
    if (result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  public static Result[] decodeAll(BinaryBitmap image,
                                    Map hints,
                                    boolean multiple)
      throws ChecksumException, FormatException, NotFoundException {
    List results = new ArrayList<>();
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    // Each entry holds eight points; indexes 4 to 7 go to the decoder as its four corner
    // arguments.
    for (ResultPoint[] points : (List<ResultPoint[]>) detectorResult.getPoints()) {
      // An exception from a decode failure propagates, so one symbol that cannot be read ends the
      // whole call with no partial results.
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(
          detectorResult.getBits(), points[4], points[5], points[6], points[7], computeMinWidth(points), computeMaxWidth(points));
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      if (pdf417ResultMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      results.add(result);
    }
    // When the list is empty, toArray returns EMPTY_RESULTS itself, and decode rejects it through
    // its length check.
    return (Result[]) results.toArray(EMPTY_RESULTS);
  }

  /**
   * Takes the smallest of four horizontal spans, with the 6–2 and 7–3 spans scaled by 17/18 in
   * integer arithmetic. Example: spans of 180, 198, 190 and 216 give 180, 187, 190 and 204, so the
   * result is 180.
   */
  public static int computeMinWidth(ResultPoint[] pattern) {
    return Math.min(Math.min(computeDistanceOrMax(pattern[0], pattern[4]),
        computeDistanceOrMax(pattern[6], pattern[2]) * 17 / 18),
        Math.min(computeDistanceOrMax(pattern[1], pattern[5]),
            computeDistanceOrMax(pattern[7], pattern[3]) * 17 / 18));
  }

  /**
   * A missing point counts as 0 here, so it never raises the maximum.
   */
  public static int computeMaxWidth(ResultPoint[] pattern) {
    return Math.max(Math.max(computeDistance(pattern[0], pattern[4]),
        computeDistance(pattern[6], pattern[2]) * 17 / 18),
        Math.max(computeDistance(pattern[1], pattern[5]),
            computeDistance(pattern[7], pattern[3]) * 17 / 18));
  }

  /**
   * For the unscaled pairs in computeMinWidth, this value keeps a missing point from becoming the
   * minimum.
   */
  public static int computeDistanceOrMax(ResultPoint a, ResultPoint b) {
    if (a == null || b == null) {
      return Integer.MAX_VALUE;
    } else {
      // Only x differences are used, and the cast truncates: 12.7 becomes 12.
      return (int) Math.abs(a.getX() - b.getX());
    }
  }

  public static int computeDistance(ResultPoint a, ResultPoint b) {
    if (a == null || b == null) {
      return 0;
    } else {
      return (int) Math.abs(a.getX() - b.getX());
    }
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

  /**
   * A shared, zero-length array passed to toArray in decodeAll.
   */
  public static final Result[] EMPTY_RESULTS = new Result[0];

  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    // No hints are passed.
    return decode(image, null);
  }
}
