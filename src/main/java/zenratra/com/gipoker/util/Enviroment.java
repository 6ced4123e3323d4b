package zenratra.com.gipoker.util;

public class Enviroment
{
	/** Un intero casuale da min a max, estremi compresi. */
	public static int Random(int min, int max)
	{
		return min + (int) (Math.random() * (max - min + 1));
	}
}
