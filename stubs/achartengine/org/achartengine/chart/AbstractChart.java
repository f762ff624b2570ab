// Stand-in for the chart library's chart base: plain storage, nothing is drawn.
package org.achartengine.chart;

/** Base of all charts. */
public abstract class AbstractChart {
}
