package barcode.pdf417;

import c3.h_2;
import c3.m_2;
import c3.p_2;
import c3.r_2;
import c3.s_2;
import c3.t_2;

import j3.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x3.j_2;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class PDF417Reader implements p_2 {

  /**
   * Locates and decodes a PDF417 code in an image.
   *
   * @return the first result decoded from the image
   */
  @Override
  public r_2 a(c3.c_2 image,
                         Map hints)
      throws c3.d_2, h_2, m_2 {
    r_2[] result = decodeAll(image, hints, false);
    // An empty result or a null first entry throws instead of returning null.
    if (result.length == 0 || result[0] == null) {
      throw m_2.a();
    }
    return result[0];
  }

  public static r_2[] decodeAll(c3.c_2 image,
                                    Map hints,
                                    boolean multiple)
      throws c3.d_2, h_2, m_2 {
    List results = new ArrayList<>();
    z3.b_2 detectorResult = z3.a_2.c(image, hints, multiple);
    // Each entry needs at least eight points; indices 4 to 7 go to the decoder, and all eight set
    // the width bounds.
    for (t_2[] points : (List<t_2[]>) detectorResult.b()) {
      e_2 decoderResult = j_2.i(
          detectorResult.a(), points[4], points[5], points[6], points[7], computeMinWidth(points), computeMaxWidth(points));
      r_2 result = new r_2(decoderResult.h(), decoderResult.e(), points, c3.a_2.PDF_417);
      result.h(s_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
      w3.c_2 pdf417ResultMetadata = (w3.c_2) decoderResult.d();
      // Metadata is attached only when the decoder produced it.
      if (pdf417ResultMetadata != null) {
        result.h(s_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      results.add(result);
    }
    // With no symbols, the shared EMPTY_RESULTS array itself is returned.
    return (r_2[]) results.toArray(EMPTY_RESULTS);
  }

  public static int computeMinWidth(t_2[] pattern) {
    // A missing point yields MAX_VALUE, so it never sets the minimum. The 17/18 factor uses
    // integer math: 36 becomes 34.
    return Math.min(Math.min(computeDistanceOrMax(pattern[0], pattern[4]),
        computeDistanceOrMax(pattern[6], pattern[2]) * 17 / 18),
        Math.min(computeDistanceOrMax(pattern[1], pattern[5]),
            computeDistanceOrMax(pattern[7], pattern[3]) * 17 / 18));
  }

  public static int computeMaxWidth(t_2[] pattern) {
    // Missing points count as 0 here, so they never set the maximum; if all are missing the result
    // is 0.
    return Math.max(Math.max(computeDistance(pattern[0], pattern[4]),
        computeDistance(pattern[6], pattern[2]) * 17 / 18),
        Math.max(computeDistance(pattern[1], pattern[5]),
            computeDistance(pattern[7], pattern[3]) * 17 / 18));
  }

  public static int computeDistanceOrMax(t_2 a, t_2 b) {
    if (a == null || b == null) {
      return Integer.MAX_VALUE;
    } else {
      // The int cast truncates the difference toward zero.
      return (int) Math.abs(a.c() - b.c());
    }
  }

  public static int computeDistance(t_2 a, t_2 b) {
    if (a == null || b == null) {
      return 0;
    } else {
      return (int) Math.abs(a.c() - b.c());
    }
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

  public static final r_2[] EMPTY_RESULTS = new r_2[0];

  @Override
  public r_2 b(c3.c_2 image) throws c3.d_2, h_2, m_2 {
    return a(image, null);
  }
}
