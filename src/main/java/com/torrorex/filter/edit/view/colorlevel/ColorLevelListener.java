/*
 * Declares a callback that receives one integer sign for a level event.
 */
package com.torrorex.filter.edit.view.colorlevel;

public interface ColorLevelListener {

	void onLevel(int sign);

}
