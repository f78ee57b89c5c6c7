package com.jalnenix.ui.navigation.interfaces;

/**
 * Views inside flipping lists or grids implement this to react to selection changes; only the
 * values -1, 0 and 1 are defined.
 */
public interface IStateView {

    /*************************************************************************
     * 
     * Function Purpose: Notifies to the view it is either selected or focused, so that
     * view can respond properly, like for instance display in a different 
     * color or fade out the selected view while fading in the new one.
     * Useful with listview and gridviews.
     * When the state is set to normal, the view is responsible of undoing the 
     * visual changes that were applied while it was hidden (like fading out)
     *            
     **************************************************************************
     * @param State: -1 the view becomes hidden. 1 the view is focused. 0 the view is 
     * back to the normal state
     * 
     *************************************************************************/
	public void onFlipViewState(int State);
	
}
