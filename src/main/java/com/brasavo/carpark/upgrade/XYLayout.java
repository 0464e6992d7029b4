/*
 * Lays out a container by absolute positions: a component added with an XYConstraints gets exactly
 * those bounds. The constraints live in a map keyed by component, filled when a component is added
 * and emptied when it is removed. Only components that are still in the parent and have an entry
 * are placed; the others keep their bounds. The preferred and minimum sizes are the smallest box
 * that reaches the right and bottom edges of every recorded constraint.
 */
package com.brasavo.carpark.upgrade;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component at the {@link XYConstraints} it was added with.
 */
public class XYLayout implements LayoutManager2 {
	
	/**
	 * Re-adding a component after its removal records its new constraints, as the window test
	 * shows.
	 */
	private final Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();
	
	@Override
	public void addLayoutComponent(Component comp, Object constraint) {
		// Null or any other constraint type records nothing, so that component is neither placed
		// nor counted in the size.
		if(constraint instanceof XYConstraints) {
			constraints.put(comp, (XYConstraints) constraint);
		}
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}
	
	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}
	
	@Override
	public void layoutContainer(Container parent) {
		for(Component comp:parent.getComponents()) {
			XYConstraints c = constraints.get(comp);
			if(c != null) {
				comp.setBounds(c.getX(), c.getY(), c.getWidth(), c.getHeight());
			}
		}
	}
	
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Dimension size = new Dimension();
		// Example: (5,6,70,20) and (10,30,50,25) give width max(75,60)=75 and height
		// max(26,55)=55, with no insets added.
		for(XYConstraints c:constraints.values()) {
			size.width = Math.max(size.width, c.getX() + c.getWidth());
			size.height = Math.max(size.height, c.getY() + c.getHeight());
		}
		return size;
	}
	
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
	
	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}
	
	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}
	
	@Override
	public void invalidateLayout(Container target) {
	}

}
