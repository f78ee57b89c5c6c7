/*
 * Callback interface that receives a delete press for an item position.
 */
package com.veltetra.general.interfaces;

//
// IDeleteListener 
public interface IDeleteListener
{
	void onDeletePressed(int position);
}
