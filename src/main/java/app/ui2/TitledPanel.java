/*
 * A Painter that also reports the size of its layout.
 */
package app.ui2;

import app.ui.Dimension;

public interface TitledPanel extends Painter {

	Dimension getLayout();
}
