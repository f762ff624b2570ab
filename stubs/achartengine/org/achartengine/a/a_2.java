// Stand-in for the chart library's chart base: plain storage, nothing is drawn.
package org.achartengine.a;

/** Base of all charts. */
public abstract class a_2 {
}
