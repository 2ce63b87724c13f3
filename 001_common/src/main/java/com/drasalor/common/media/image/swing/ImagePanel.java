/*
 * Shows one Image in a Swing panel and lets a JScrollPane scroll it through Scrollable. setImage
 * stores the image, sizes the panel to the image's pixel dimensions and repaints. paintComponent
 * maps the clip area inside the insets back to image coordinates and draws only that slice. The
 * Scrollable methods read the same image field.
 */
package com.drasalor.common.media.image.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ImagePanel extends JPanel implements Scrollable {
	private Image image = null;

	public ImagePanel() {
	}

	public ImagePanel(Image image) {
		this.setImage(image);
	}

	public void setImage(Image image) {
		this.image = image;

		// A null image keeps the previous panel size; only the repaint happens.
		if (this.image != null) {
			Dimension aDim = new Dimension(this.image.getWidth(null), this.image.getHeight(null));
			this.setPreferredSize(aDim);
			this.setSize(aDim);
		}

		this.repaint();
	}

	public Image getImage() {
		return (this.image);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (this.image != null) {
			int imgWidth = this.image.getWidth(null);
			int imgHeight = this.image.getHeight(null);

			// Find out the parts of the panel that actually need to be
			// painted.
			
			// Abmessungen ermitteln
			Rectangle clip = g.getClipBounds();
			
			// Insets ermitteln (Abst‰nde)
			Insets insets = getInsets();
			
			// Den Bereich in dem gezeichnet werden kann, ermitteln
			Rectangle displayRect = new Rectangle(getSize());
			// The drawable area is the panel size minus the insets on each side.
			displayRect.x += insets.left;
			displayRect.y += insets.top;
			displayRect.width -= insets.left + insets.right;
			displayRect.height -= insets.top + insets.bottom;

			Rectangle clippedDisplayRect =
				displayRect.intersection(clip);
			
			// An empty intersection also means displayRect width and height are above zero, so the
			// divisions below cannot divide by zero.
			if (!clippedDisplayRect.isEmpty()) {
				// Compute the part of the image that needs to be painted.
				Rectangle sourceRect = new Rectangle(imgWidth, imgHeight);
				// The clip is scaled into image pixels with truncating integer division: for a
				// 200-wide image, a 400-wide area and a clip at x=100, width 200, the source is
				// x=50, width 100.
				sourceRect.x = (sourceRect.width * clippedDisplayRect.x) /
								displayRect.width;
				sourceRect.width = (sourceRect.width * clippedDisplayRect.width) /
								   displayRect.width;
				sourceRect.y = (sourceRect.height * clippedDisplayRect.y) /
							   displayRect.height;
				sourceRect.height =
					(sourceRect.height * clippedDisplayRect.height) /
					displayRect.height;

				// Paint the appropriate part of the image.
				g.drawImage(this.image,
							clippedDisplayRect.x,
							clippedDisplayRect.y,
							clippedDisplayRect.x + clippedDisplayRect.width,
							clippedDisplayRect.y + clippedDisplayRect.height,
							sourceRect.x,
							sourceRect.y,
							sourceRect.x + sourceRect.width,
							sourceRect.y + sourceRect.height,
							null);
			}
		}
	}

	// ----- implements Scrollable -------------------------------

	public Dimension getPreferredScrollableViewportSize() {
		if (this.image != null) {
			Dimension dim = new Dimension(this.image.getWidth(null), this.image.getHeight(null));
			return dim;
		} else {
			// With no image, the viewport asks for a 10 by 10 pixel area.
			return (new Dimension(10, 10));
		}
	}

	public int getScrollableBlockIncrement(Rectangle visRect, int orientation, int direction) {
		// A block scroll moves one full visible page in the given direction.
		if (orientation == SwingConstants.HORIZONTAL) {
			return visRect.width;
		} else {
			return visRect.height;
		}
	}

	public int getScrollableUnitIncrement(Rectangle visRect, int orientation, int direction) {
		// A unit scroll moves one pixel.
		return 1;
	}

	public boolean getScrollableTracksViewportWidth() {
		// Returning false keeps the panel at its own size, so scrollbars appear when the viewport
		// is smaller.
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
