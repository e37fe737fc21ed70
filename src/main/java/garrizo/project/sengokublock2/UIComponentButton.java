/*
 * A rectangular touch button with one graphic per state, driven by MotionEvents. doMouseEvent
 * moves m_state between normal, down and disabled and sets a click flag that isClicked reads. A
 * normal button reports a click only when a touch ends while it is still down, and its flag is
 * reset at the start of every event, so callers must check isClicked right after passing each
 * event. A checkbox toggles between down and normal on each touch down inside it and keeps its
 * flag until the next toggle. m_state also picks which graphic draw uses.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class UIComponentButton
{
	/**
	 * Value of m_button_state that isClicked reports as a click.
	 */
	public static final int BUTTON_STATE_CLICK = 1;

	/**
	 * These also index m_graphics; no method here sets BUTTON_OVER or BUTTON_PRESSED, though slots
	 * exist for them.
	 */
	public static final int BUTTON_NORMAL = 0;
	public static final int BUTTON_OVER = 1;
	public static final int BUTTON_DOWN = 2;
	public static final int BUTTON_DISABLE = 3;
	public static final int BUTTON_PRESSED = 4;

	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_CHECKBOX = 2;

	public int m_type = TYPE_NORMAL;
	public int m_state = 0;

	private String m_name;
	/**
	 * Remembers whether the press began on the button, so dragging back inside can restore the
	 * down state.
	 */
	private int m_lastState = 0;
	private int m_button_state = 0;

	private int m_x = 0;
	private int m_y = 0;
	private int m_width = 0;
	private int m_height = 0;

	protected UIComponentAnimatedGraphics[] m_graphics = new UIComponentAnimatedGraphics[5];

	public void init(int x, int y, int width, int height)
	{
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	/**
	 * An ID of 0 or less leaves its slot null, and draw then falls back to slot 0; an ID equal to
	 * normalID shares the normal instance instead of loading it again.
	 */
	public void initGraphics(Resources res, int normalID, int overID, int downID, int disableID, int density)
	{
		for(int i = 0; i < m_graphics.length; i++)
			m_graphics[i] = null;

		if(normalID > 0)
		{
			m_graphics[0] = new UIComponentAnimatedGraphics();
			m_graphics[0].init(res, normalID, density);
		}
		if(overID == normalID)
			m_graphics[1] = m_graphics[0];
		else if(overID > 0)
		{
			m_graphics[1] = new UIComponentAnimatedGraphics();
			m_graphics[1].init(res, overID, density);
		}
		// The down resource fills slot 2 and also slot 4, loaded as a separate instance.
		if(downID == normalID)
		{
			m_graphics[2] = m_graphics[0];
			m_graphics[4] = m_graphics[0];
		}
		else if(downID > 0)
		{
			m_graphics[2] = new UIComponentAnimatedGraphics();
			m_graphics[2].init(res, downID, density);

			m_graphics[4] = new UIComponentAnimatedGraphics();
			m_graphics[4].init(res, downID, density);
		}
		if(disableID == normalID)
			m_graphics[3] = m_graphics[0];
		else if(disableID > 0)
		{
			m_graphics[3] = new UIComponentAnimatedGraphics();
			m_graphics[3].init(res, disableID, density);
		}
	}

	/**
	 * Shared instances may be freed more than once, which only nulls the same references again.
	 */
	public void free()
	{
		for(int i = 0; i < m_graphics.length; i++)
		{
			if(m_graphics[i] != null)
				m_graphics[i].free();
		}
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void draw(Canvas canvas, Paint lPaint)
	{
		UIComponentAnimatedGraphics useGraphics = m_graphics[m_state] == null ?
			m_graphics[0] : m_graphics[m_state];

		useGraphics.draw(canvas, m_x, m_y, m_x + m_width - 1, m_y + m_height - 1, lPaint, false);

		if(m_name != null)
			canvas.drawText(m_name, 0, m_name.length(), m_x + m_width / 2, m_y + m_height / 2 + 8, lPaint);
	}

	public boolean detect(int x, int y)
	{
		// The edges are inclusive, so a button of width 70 accepts 71 x positions.
		return (x >= m_x && x <= m_x + m_width && y >= m_y && y <= m_y + m_height);
	}

	public void doMouseEvent(MotionEvent event)
	{
		// Only normal buttons clear the click at each event; a checkbox keeps its flag.
		if(m_type == TYPE_NORMAL)
			m_button_state = 0;

		if(m_state != BUTTON_DISABLE)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(detect((int)event.getX(), (int)event.getY()))
				{
					if(m_type == TYPE_NORMAL)
						mouseDown();
					else if(m_type == TYPE_CHECKBOX)
					{
						// Example: the first touch inside sets DOWN and a click; the second calls
						// mouseUp, which returns to NORMAL and clears the click.
						if(m_state == BUTTON_DOWN)
						{
							mouseUp();
							m_button_state = 0;
						}
						else
						{
							mouseDown();
							m_button_state = BUTTON_STATE_CLICK;
						}
					}
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(m_type == TYPE_NORMAL)
				{
					// A move outside the button has already set NORMAL, so lifting outside gives
					// no click.
					if(m_state == BUTTON_DOWN)
					{
						mouseUp();
						m_button_state = BUTTON_STATE_CLICK;
					}
					else
					{
						mouseUp();
					}
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(m_type == TYPE_NORMAL)
				{
					// mouseNormal leaves m_lastState as DOWN, so moving back inside during the
					// same press restores DOWN.
					if(detect((int)event.getX(), (int)event.getY()))
						mouseDownMove();
					else
						mouseNormal();
				}
			}
		}
	}

	public void disable()
	{
		m_state = BUTTON_DISABLE;
	}

	public void enable()
	{
		// Only lifts the disabled state and leaves any other state as it is.
		if(m_state == BUTTON_DISABLE)
			m_state = BUTTON_NORMAL;
	}

	public boolean isClicked()
	{
		return (m_button_state == BUTTON_STATE_CLICK);
	}

	public void mouseDown()
	{
		m_state = BUTTON_DOWN;
		m_lastState = BUTTON_DOWN;
	}

	public void mouseUp()
	{
		m_state = BUTTON_NORMAL;
		m_lastState = BUTTON_NORMAL;
		m_button_state = 0;
	}

	public void mouseDownMove()
	{
		if(m_lastState == BUTTON_DOWN)
			m_state = BUTTON_DOWN;
	}

	public void mouseNormal()
	{
		m_state = BUTTON_NORMAL;
	}
}
