/*
 * Repeats a callback on the main looper: start() posts this runnable after ms milliseconds, and
 * run() calls onInterval then posts itself again while attivo is true, giving one tick per
 * interval until cancel().
 */
package zenratra.com.gipoker.util;

import android.os.Handler;
import android.os.Looper;

import zenratra.com.gipoker.contract.ITimeHelper;

/**
 * From start() until cancel(), calls onInterval(key) on the main thread every ms milliseconds.
 */
public class TimerHelper implements Runnable
{
	private ITimeHelper chiamante;
	private int key;
	private int ms;
	private boolean attivo = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public TimerHelper(ITimeHelper chiamante, int key, int ms)
	{
		this.chiamante = chiamante;
		this.key = key;
		this.ms = ms;
	}

	public void start()
	{
		this.attivo = true;
		this.handler.postDelayed(this, this.ms);
	}

	public void cancel()
	{
		this.attivo = false;
		this.handler.removeCallbacks(this);
	}

	@Override
	public void run()
	{
		this.chiamante.onInterval(this.key);
		// A cancel() made inside onInterval clears attivo, so this check stops the repost.
		if (this.attivo)
		{
			this.handler.postDelayed(this, this.ms);
		}
	}
}
