// Stand-in for the chart library's XY renderer: plain storage, nothing is drawn.
package org.achartengine.renderer;

import java.util.Arrays;

/** Ranges, pan and zoom settings of an XY chart. Ranges are {minX, maxX, minY, maxY}. */
public class XYMultipleSeriesRenderer {
  private final double[][] ranges;        // current range per scale, NaN while unset
  private final double[][] initialRanges; // initial range per scale, null while unset
  private boolean panX;
  private boolean panY;
  private boolean zoomX;
  private boolean zoomY;
  private double[] panLimits;
  private double[] zoomLimits;
  private boolean vertical;

  public XYMultipleSeriesRenderer(int scales) {
    ranges = new double[scales][];
    initialRanges = new double[scales][];
    for (int i = 0; i < scales; i++) {
      // Unset bounds are NaN here, while the library marks them with MathHelper.NULL_VALUE.
      ranges[i] = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
    }
  }

  /** The number of scales. */
  public int getScalesCount() {
    return ranges.length;
  }

  /** Whether any scale has an initial range. */
  public boolean isInitialRangeSet() {
    for (double[] range : initialRanges) {
      if (range != null) {
        return true;
      }
    }
    return false;
  }

  /** Whether the scale has an initial range. */
  public boolean isInitialRangeSet(int scale) {
    return initialRanges[scale] != null;
  }

  /** The initial range of the scale. */
  public double[] getInitialRange(int scale) {
    return initialRanges[scale];
  }

  public void setInitialRange(double[] range, int scale) {
    initialRanges[scale] = range;
  }

  /** A copy of the current range of the scale. */
  public double[] getRange(int scale) {
    return ranges[scale].clone();
  }

  /** Sets the current range of the scale. */
  public void setRange(double[] range, int scale) {
    ranges[scale] = Arrays.copyOf(range, 4);
  }

  /** Pan limits, or null. */
  public double[] getPanLimits() {
    return panLimits;
  }

  public void setPanLimits(double[] limits) {
    panLimits = limits;
  }

  /** Pan X enabled. */
  public boolean isPanXEnabled() {
    return panX;
  }

  /** Pan Y enabled. */
  public boolean isPanYEnabled() {
    return panY;
  }

  public void setPanEnabled(boolean x, boolean y) {
    panX = x;
    panY = y;
  }

  /** Zoom X enabled. */
  public boolean isZoomXEnabled() {
    return zoomX;
  }

  /** Zoom Y enabled. */
  public boolean isZoomYEnabled() {
    return zoomY;
  }

  public void setZoomEnabled(boolean x, boolean y) {
    zoomX = x;
    zoomY = y;
  }

  /** Zoom limits, or null. */
  public double[] getZoomLimits() {
    return zoomLimits;
  }

  public void setZoomLimits(double[] limits) {
    zoomLimits = limits;
  }

  public boolean isVertical() {
    return vertical;
  }

  public void setVertical(boolean vertical) {
    this.vertical = vertical;
  }
}
