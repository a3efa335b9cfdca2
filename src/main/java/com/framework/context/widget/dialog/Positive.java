/*
 * Click callback taking a position and a view; SelectDialog passes a null view.
 */
package com.framework.context.widget.dialog;

import android.view.View;

public interface Positive
{

	public void onClick(int position, View view);
	
}
