package com.veltetra.general.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.CydaLin.interfaces.IPIDCommands;
import com.veltetra.ui.elements.MetersSurfaceview;

//**************************************************************************
//
//  Description : This interface specifies the gauge manager that the 
// 					gauge surface uses.
//
//**************************************************************************
public interface IGaugeClerk extends IPIDCommands
{
	// 
	// Get the index into the gauges array. This implies a rectangle for the display based on
	// the gauge surface
	int GetCellIdx(MotionEvent M);
	//
	// Are there any gauges defined?
	boolean HaveVisibleGauges();
	//
	// Set up the gauge cells
	void SetupCells(int NbrColumns, int NbrRows, int ActualWidth, int ActualHeight, Point DisplayAdjust);
	//
	// Draw the Active set
	void DrawActiveSet(Canvas canvas);
	//
	// Move an item
	void MoveItem(MotionEvent event, int CellIdx);
	//
	// Get the child in a cell
	int GetChildInCell(int CellIdx);
	//
	// Is the cell empty?
	boolean IsCellEmpty(int CellIdx);
	//
	// Does it have a cell?
	boolean CanAddChild();
	//
	// Remove a gauge
	void RemoveGauge(int CellIdx, boolean Redraw);
	//
	// Get the rectangle of a cell
	Rect GetIdxRect(int CellIdx);
	//
	// Clean up the class
	void Destroy();
	//
	// Attach to the surface
	void AttachSurface(MetersSurfaceview surface);
	//
	//  Add a new child
	void AddGauge(int CellIdx, int ParentIdx, int Title, int PidID);
	//
	// Get the number of tabs
	int GetTabCount();
	//
	// Get the active page index
	int GetActivePage();
	//
	// Set the active page
	void SetActivePage(int Idx);
	//
	// Add a new page and return the tab index
	int AddPage();
	//
	// Remove a page
	void RemovePage(int Idx);
}
