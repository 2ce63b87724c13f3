package com.drasalor.common.media.image.swing;

import com.drasalor.common.media.image.core.ImageWrapper;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.logging.Logger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** 
 * ImageWrapperPanel is a JPanel which holds an ImageWrapper object.
 * Its size follows the size of the wrapper; scrolling is supported by the
 * Scrollable interface. (see Java Docs of JPanel)
 */

public class ImageWrapperPanel extends JPanel implements Scrollable {
	/*==================================================================
	 * members 
	 *==================================================================
	 */
	private ImageWrapper wrapper = null;

	/*==================================================================
	 * constructors 
	 *==================================================================
	 */
	/** Default contructor. */
	public ImageWrapperPanel() {
	}

	/** Constructor.
	 * @param wrapper the wrapper containing the image to be displayed.
	 */
	public ImageWrapperPanel(ImageWrapper wrapper) {
		this.setWrapper(wrapper);
	}

	/*==================================================================
	 * methods 
	 *==================================================================
	 */
	/**
	 * ImageWrapperPanel.setWrapper
	 *
	 * Sets the wrapper to be displayed and adjusts the panel size. The size
	 * is set to the wrapper size (and a repaint is initiated).
	 * @param wrapper The wrapper to be displayed. 
	 */
	public void setWrapper(ImageWrapper wrapper) {
		this.wrapper = wrapper;

		if (this.wrapper != null) {
			// The preferred size drives scroll pane layout; setSize applies the size at once,
			// without waiting for revalidation.
			this.setPreferredSize(this.wrapper.getSize());
			this.setSize(this.wrapper.getSize());
		}

		// Repaints even when the wrapper is null, so old content disappears.
		this.repaint();
	}

	/**
	 * ImageWrapperPanel.getWrapper 
	 *
	 * @return The currently displayed wrapper.
	 */
	public ImageWrapper getWrapper() {
		return (this.wrapper);
	}
	
	/** Draws the wrapper's image at its pixel size in the upper left corner. */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if ((this.wrapper != null) && !this.wrapper.isEmpty()) {
			try {
				g.drawImage(this.wrapper.createImage(), 0, 0, null);
			} catch (ComoException e) {
				Logger.APPLICATION.error(e);
			}
		}
	}

	// ----- implements Scrollable -------------------------------

	public Dimension getPreferredScrollableViewportSize() {
		// An empty wrapper is treated like no wrapper and gets the 10x10 placeholder viewport.
		if ((this.wrapper != null) && !this.wrapper.isEmpty()) {
			return (this.wrapper.getSize());
		}
		else {
			return (new Dimension(10, 10));
		}
	}

	/**
	 * A block scroll moves by one visible page; a unit scroll moves by one pixel.
	 */
	public int getScrollableBlockIncrement(Rectangle visRect, int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			return visRect.width;
		} else {
			return visRect.height;
		}
	}

	public int getScrollableUnitIncrement(Rectangle visRect, int orientation, int direction) {
		return 1;
	}

	/**
	 * Not tracking the viewport lets scroll bars appear when the wrapper is bigger than the view.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
