/*
 * Extends DrawerLayout to track whether a drawer is open and whether one is moving, and forwards
 * open and close events to an optional DZDrawerLayoutListener. Its own DrawerListener is installed
 * in the constructor, so callers must use setDrawerLayoutListener. Installing another
 * DrawerListener would replace it and freeze isOpen and isDragging.
 */
package com.welsavio.common.ui.slidingmenu;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DZDrawerLayout extends DrawerLayout
{

	private boolean isOpen = false;
	private boolean isDragging = false;
	private DZDrawerLayoutListener mDrawerLayoutListener;

	public DZDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDrawerListener(new DrawerListener()
		{

			@Override
			public void onDrawerStateChanged(int newState)
			{
				// Any state other than idle, whether dragging or settling, counts as dragging.
				if (newState == DrawerLayout.STATE_IDLE)
				{
					isDragging = false;
				} else
				{
					isDragging = true;
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				isOpen = true;
				if (null != mDrawerLayoutListener)
				{
					mDrawerLayoutListener.onDrawerOpened(drawerView);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				isOpen = false;
				if (null != mDrawerLayoutListener)
				{
					mDrawerLayoutListener.onDrawerClosed(drawerView);
				}
			}
		});
		setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean ret = false;
				// While no drawer is open, a touch on the layout itself is consumed: the animation
				// is cleared and closeDrawers is posted to run after the current event. While a
				// drawer is open, the touch falls through to normal handling.
				if (false == isOpen)
				{
					DZDrawerLayout.this.clearAnimation();
					post(new Runnable()
					{

						@Override
						public void run()
						{
							DZDrawerLayout.this.closeDrawers();
						}
					});
					ret = true;
				}
				return ret;
			}
		});
	}

	public boolean isDragging()
	{
		return isDragging;
	}

	public void setDrawerLayoutListener(DZDrawerLayoutListener mDrawerLayoutListener)
	{
		this.mDrawerLayoutListener = mDrawerLayoutListener;
	}

	public interface DZDrawerLayoutListener
	{

		void onDrawerOpened(View leftMenu);

		void onDrawerClosed(View drawerView);
	}

}
