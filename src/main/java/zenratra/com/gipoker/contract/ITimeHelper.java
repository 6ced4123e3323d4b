package zenratra.com.gipoker.contract;

/**
 * Called by TimerHelper on the main thread at each interval.
 */
public interface ITimeHelper
{
	void onInterval(int key);
}
