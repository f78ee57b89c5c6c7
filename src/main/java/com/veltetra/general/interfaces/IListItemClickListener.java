/*
 * Callback that receives a clicked item's index; IListItemFactory extends it, so every item
 * factory also handles clicks.
 */
package com.veltetra.general.interfaces;

//*****************************************************************************
//
//						Interfaces
//
//*****************************************************************************
//
// IListItemClickListener - Returns an item click
//

public interface IListItemClickListener
{
	void onItemClick(int Index);
}
