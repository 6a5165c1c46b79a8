/*
 * Hosts GameRenderer on a GLSurfaceView and forwards each touch to the engine through the
 * renderer's frame queue, instead of calling native code on the UI thread.
 */
package com.oblaza.urbanchaserdl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's surface: the engine draws into it through m_GameRender, and the player's touches go
 * to the engine on the next frame.
 */
public class GameView extends GLSurfaceView
{
	public final GameRenderer m_GameRender = new GameRenderer();

	public GameView(Context context)
	{
		super(context);
		setRenderer(m_GameRender);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The values are read now because the MotionEvent may be reused after onTouchEvent
		// returns; the Runnable keeps only these copies.
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		m_GameRender.post(new Runnable()
		{
			public void run()
			{
				GameRenderer.nativeTouch(action, x, y);
			}
		});
		// Always returns true, so every event of a gesture keeps coming to this view.
		return true;
	}
}
