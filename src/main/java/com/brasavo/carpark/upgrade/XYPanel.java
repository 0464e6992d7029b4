package com.brasavo.carpark.upgrade;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A panel that tells its listeners each time its x, y, width or height changes, within the
 * bounds change itself.
 */
public class XYPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	public interface XywhChangeListener {
		void onChange(XYPanel panel, XYConstraints newXywh, XYConstraints oldXywh);
	}
	
	private final List<XywhChangeListener> listeners = new ArrayList<XywhChangeListener>();
	private boolean resizable;
	private boolean firstRepaint;
	
	public void addXywhChangeListener(XywhChangeListener listener) {
		listeners.add(listener);
	}
	
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}
	
	/**
	 * With this set, the panel revalidates and repaints itself once, after it has told its
	 * listeners of its first change.
	 */
	public void setFirstRepaint(boolean firstRepaint) {
		this.firstRepaint = firstRepaint;
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		XYConstraints oldXywh = new XYConstraints(getX(), getY(), getWidth(), getHeight());
		super.setBounds(x, y, width, height);
		if(x == oldXywh.getX() && y == oldXywh.getY() && width == oldXywh.getWidth() && height == oldXywh.getHeight()) {
			return;
		}
		XYConstraints newXywh = new XYConstraints(x, y, width, height);
		for(XywhChangeListener listener:listeners) {
			listener.onChange(this, newXywh, oldXywh);
		}
		if(firstRepaint) {
			firstRepaint = false;
			revalidate();
			repaint();
		}
	}

}
