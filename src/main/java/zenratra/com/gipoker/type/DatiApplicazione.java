package zenratra.com.gipoker.type;

import java.io.Serializable;
import java.util.Stack;

/**
 * The game's state, saved and read whole by FileHelper.
 */
public class DatiApplicazione implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int stato;
	public int puntata;
	public int punteggio;
	public int[] carte = new int[5];
	public boolean[] bloccato = new boolean[5];
	public String[] lblVincita = new String[5];
	public String Messaggio;
	/** Il mazzo mescolato: le carte si servono dalla cima. */
	public Stack<Integer> arEstrazione = new Stack<Integer>();
}
