/*
 * Holds chosen list positions in insertion order; getPosition returns the first or -1 when empty,
 * and getPositions returns the stored list itself.
 */
package com.framework.context.widget.dialog;

import java.util.ArrayList;
import java.util.List;

public class Selected
{
	private List<Integer> positions = new ArrayList<Integer>();

	void setPosition(int position)
	{
		positions.add(position);
	}

	public int getPosition()
	{
		return positions.size() == 0 ? -1 : positions.get(0);
	}

	public List<Integer> getPositions()
	{
		return positions;
	}
}
