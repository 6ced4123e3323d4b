/*
 * Drives the Main activity under Robolectric, moving the main looper's clock by hand so the
 * card-serving delays pass on demand, and checks the game through its views and through the data
 * that FileHelper reads back. Each test starts Main with avvia; riavvia closes and reopens it so
 * the state is loaded again from the files directory. Background tasks wait on rete, so the ad
 * request is made only in tests that call avviaConAdv, which first points the JVM's HTTP proxy
 * port at a local ServizioAdv server.
 */
package zenratra.com.gipoker.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import adv.ServizioAdv;
import zenratra.com.gipoker.R;
import zenratra.com.gipoker.type.DatiApplicazione;
import zenratra.com.gipoker.util.Enviroment;
import zenratra.com.gipoker.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	private PausedExecutorService rete;
	private ActivityController<Main> controller;

	@Before
	public void setUp()
	{
		// The ad request runs only where a test runs this executor.
		this.rete = new PausedExecutorService();
		// Every AsyncTask started after this queues its background step on rete, and runAll
		// executes the queued steps.
		ShadowPausedAsyncTask.overrideExecutor(this.rete);
	}

	@After
	public void tearDown()
	{
		// System properties last for the whole JVM, so the port set by avviaConAdv is put back to
		// 8089, the port ServizioAdv.main uses by default.
		System.setProperty("http.proxyPort", "8089");
	}

	private Main avvia()
	{
		// setup() takes the new activity through create, start, resume and visible; the controller
		// is kept for riavvia and for closing each round in regoleDelPunteggio.
		this.controller = Robolectric.buildActivity(Main.class).setup();
		return this.controller.get();
	}

	/** Closes Main and opens it again. */
	private Main riavvia()
	{
		// The new instance has to rebuild its state from the files directory, which stays the same
		// for both activities within a test.
		this.controller.pause().stop().destroy();
		return this.avvia();
	}

	private static void attendi(long ms)
	{
		// Moves the paused main looper's clock forward by ms and runs every task that falls due by
		// then, including delayed posts.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static int frame(ImageView img)
	{
		// Gives the resource id the drawable was made from; the tests compare it with frame13,
		// which every card shows before a deal.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private static DatiApplicazione salvati() throws Exception
	{
		return (DatiApplicazione) FileHelper.getDati(RuntimeEnvironment.getApplication());
	}

	/** Starts Main and deals a hand. */
	private Main serviMano()
	{
		Main main = this.avvia();
		main.cmdNew.performClick();
		// Cards appear between 2900 and 3000 ms after the click, as servizioCarte checks, so after
		// 3000 ms the hand is dealt.
		attendi(3000);
		return main;
	}

	private Main giocaMano()
	{
		Main main = this.serviMano();
		// The second click is the raise, which draws and scores; after another 3000 ms the hand is
		// over.
		main.cmdNew.performClick();
		attendi(3000);
		return main;
	}

	@Test
	public void avvio() throws Exception
	{
		Main main = this.avvia();
		String id = FileHelper.leggiBodyFile(new File(main.getFilesDir(), "appinit.txt").getPath());
		// On the first start Main writes appinit.txt as today's date in yyyyMMdd form, a dash, and
		// one or more digits.
		assertTrue(id, id.matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-\\d+"));
		assertEquals("Score: 100", main.lblPunteggio.getText().toString());
		assertEquals("Wager: 1", main.lblPuntata.getText().toString());
		for (int x = 0; x < 5; x++)
		{
			assertEquals(R.drawable.frame13, frame(main.boxImg[x]));
			// Before the first deal no card can be held: every lock is unchecked and disabled.
			assertFalse(main.cmdBlocca[x].isChecked() || main.cmdBlocca[x].isEnabled());
		}
		assertEquals("START", main.cmdNew.getText().toString());
		assertEquals(100, salvati().punteggio);

		// The reopened Main's InstallaID equals the text written on the first start, so a second
		// start does not replace it.
		assertEquals(id, this.riavvia().InstallaID);
	}

	@Test
	public void servizioCarte()
	{
		Main main = this.avvia();
		main.cmdNew.performClick();
		// The click shuffles at once: the deck holds 52 distinct cards before any of them are
		// served.
		assertEquals(52, new HashSet<Integer>(main.dati.arEstrazione).size());
		// This copy lets the test pop the expected cards in the same order that Main serves them.
		Stack<Integer> mazzo = (Stack<Integer>) main.dati.arEstrazione.clone();
		attendi(2900);
		assertEquals(R.drawable.frame13, frame(main.boxImg[0]));
		attendi(100);
		for (int x = 0; x < 5; x++)
		{
			// Card x is the x-th pop, taken from the top of the stack first, and the ImageView's
			// tag holds its number as text.
			assertEquals(mazzo.pop(), Integer.valueOf(main.boxImg[x].getTag().toString()));
			assertNotEquals(R.drawable.frame13, frame(main.boxImg[x]));
			assertTrue(main.cmdBlocca[x].isEnabled());
		}
		assertEquals("RAISE", main.cmdNew.getText().toString());
	}

	@Test
	public void bloccoSalvatoERipristinato() throws Exception
	{
		Main main = this.serviMano();
		// The player holds the cards the hint left free and frees the hinted ones.
		boolean[] blocchi = new boolean[5];
		for (int x = 0; x < 5; x++)
		{
			main.cmdBlocca[x].performClick();
			blocchi[x] = main.cmdBlocca[x].isChecked();
		}
		// Each click is saved right away, with no further action.
		assertTrue(Arrays.equals(blocchi, salvati().bloccato));

		// After the restart the hint is added on top of the player's locks: every card is held.
		main = this.riavvia();
		for (int x = 0; x < 5; x++)
		{
			assertTrue(main.cmdBlocca[x].isChecked());
		}
	}

	@Test
	public void rilancioEPunteggio()
	{
		Main main = this.serviMano();
		main.cmdBlocca[0].setChecked(true);
		main.cmdBlocca[1].setChecked(false);
		boolean[] blocchi = new boolean[5];
		int[] carte = main.dati.carte.clone();
		Stack<Integer> mazzo = (Stack<Integer>) main.dati.arEstrazione.clone();
		for (int x = 0; x < 5; x++)
		{
			blocchi[x] = main.cmdBlocca[x].isChecked();
		}
		main.cmdNew.performClick();
		attendi(3000);
		for (int x = 0; x < 5; x++)
		{
			// Held cards stay in place; each free position takes the next card from the top, going
			// left to right.
			int attesa = blocchi[x] ? carte[x] : mazzo.pop();
			assertEquals(attesa, main.dati.carte[x]);
			assertEquals(String.valueOf(attesa), main.boxImg[x].getTag());
		}
		String messaggio = main.lblVincita.getText().toString();
		// The win is the digits of the message: for example, "TWO PAIRS! You have won 4 points!"
		// gives 4, and with the wager of 1 taken from 100 the score becomes 103.
		int vincita = messaggio.equals("You lost!") ? 0 : Integer.parseInt(messaggio.replaceAll("\\D", ""));
		assertEquals("Score: " + (99 + vincita), main.lblPunteggio.getText().toString());
		assertEquals("START", main.cmdNew.getText().toString());
	}

	@Test
	public void nuovaMano()
	{
		Main main = this.giocaMano();
		main.cmdNew.performClick();
		// 450 ms after START the state is 4; by 500 ms the deck is back to 52, and once the deal
		// is done 47 cards remain.
		attendi(450);
		assertEquals(4, main.dati.stato);
		attendi(50);
		assertEquals(52, main.dati.arEstrazione.size());
		attendi(3000);
		assertEquals(47, main.dati.arEstrazione.size());
		assertEquals("RAISE", main.cmdNew.getText().toString());
	}

	@Test
	public void puntata() throws Exception
	{
		Main main = this.avvia();
		main.slPuntata.setProgress(3);
		assertEquals("Wager: 3", main.lblPuntata.getText().toString());
		assertEquals(3, salvati().puntata);
		main.slPuntata.setProgress(0);
		// Progress 0 is raised to 1, the smallest wager, and 1 is the value that is saved.
		assertEquals(1, main.slPuntata.getProgress());
		assertEquals("Wager: 1", main.lblPuntata.getText().toString());
		assertEquals(1, salvati().puntata);
	}

	@Test
	public void info()
	{
		Main main = this.avvia();
		main.cmdInfo.performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(main.getText(R.string.Condizioni).toString(), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click only queues the dismissal, and idling the looper runs it.
		ShadowLooper.idleMainLooper();
		assertFalse(dialogo.isShowing());

		// The MnInfo item as the action bar shows it.
		main.getWindow().getDecorView().findViewById(R.id.MnInfo).performClick();
		// A different dialog instance shows that the menu item opens a new dialog.
		assertNotEquals(dialogo, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private Main avviaConAdv(int porta)
	{
		System.setProperty("http.proxyPort", String.valueOf(porta));
		Main main = this.avvia();
		// runAll makes the ad request that started with the activity, and idling the looper then
		// delivers its result on the main thread.
		this.rete.runAll();
		ShadowLooper.idleMainLooper();
		return main;
	}

	@Test
	public void adv() throws Exception
	{
		// Port 0 lets the system choose a free port, which getAddress then reports.
		HttpServer servizio = ServizioAdv.avvia(0, "Poker night");
		try
		{
			Main main = this.avviaConAdv(servizio.getAddress().getPort());
			AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialogo.isShowing());
			// The server sends <p><b>Poker night</b></p><p>For player ID</p>; legacy HTML mode
			// puts blank lines between the paragraphs, and trim removes the trailing ones. ID is
			// the InstallaID that Main sends as id.
			assertEquals("Poker night\n\nFor player " + main.InstallaID, shadowOf(dialogo).getMessage().toString().trim());
		}
		finally
		{
			servizio.stop(0);
		}
	}

	@Test
	public void advVuota() throws Exception
	{
		HttpServer servizio = ServizioAdv.avvia(0, "");
		try
		{
			this.avviaConAdv(servizio.getAddress().getPort());
			// An empty ad gives a response with no body, and Main then shows no dialog at all, not
			// even an error.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		finally
		{
			servizio.stop(0);
		}
	}

	@Test
	public void advIrraggiungibile() throws Exception
	{
		ServerSocket chiusa = new ServerSocket(0);
		// A port that was bound and closed at once has nothing listening on it, so the request
		// fails to connect.
		chiusa.close();
		Main main = this.avviaConAdv(chiusa.getLocalPort());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.cmdNew.performClick();
		// A failed request shows no dialog, and the game still works: the click shuffles the deck
		// at once.
		assertEquals(52, main.dati.arEstrazione.size());
	}

	@Test
	public void riapreRisultatoSenzaRiaccreditare()
	{
		Main main = this.giocaMano();
		String punteggio = main.lblPunteggio.getText().toString();
		String messaggio = main.lblVincita.getText().toString();
		// Reopening after the result neither credits the win again nor clears the message.
		main = this.riavvia();
		assertEquals(punteggio, main.lblPunteggio.getText().toString());
		assertEquals(messaggio, main.lblVincita.getText().toString());
		assertEquals("START", main.cmdNew.getText().toString());
	}

	@Test
	public void riapreRilancioConBlocchi()
	{
		Main main = this.serviMano();
		for (int x = 0; x < 5; x++)
		{
			main.cmdBlocca[x].setChecked(x < 2);
		}
		int[] carte = main.dati.carte.clone();
		main.cmdNew.performClick();
		// Closed right after RAISE, before the draw's 3000 ms have passed.
		main = this.riavvia();
		assertEquals(String.valueOf(carte[1]), main.boxImg[1].getTag());
		// On reopen the held card is on show, while a freed position already shows frame13 and
		// waits for its new card.
		assertEquals(R.drawable.frame13, frame(main.boxImg[2]));
		attendi(3000);
		assertEquals(carte[0], main.dati.carte[0]);
		assertEquals(carte[1], main.dati.carte[1]);
		// The deck's cards are all distinct, so a replaced card cannot equal the old one.
		assertNotEquals(carte[2], main.dati.carte[2]);
		assertEquals("START", main.cmdNew.getText().toString());
	}

	@Test
	public void riapreStatiDiAttesa()
	{
		// Closed while waiting to deal, then while waiting to shuffle for the next hand.
		Main main = this.avvia();
		main.cmdNew.performClick();
		main = this.riavvia();
		// Reopened while waiting for the deal, cmdNew stays disabled until the cards are served.
		assertFalse(main.cmdNew.isEnabled());
		attendi(3000);
		assertEquals("RAISE", main.cmdNew.getText().toString());

		main.cmdNew.performClick();
		attendi(3000);
		main.cmdNew.performClick();
		// Closed again right after the START that begins the next hand.
		main = this.riavvia();
		attendi(3000);
		assertEquals(52, main.dati.arEstrazione.size());
		attendi(3000);
		assertEquals("RAISE", main.cmdNew.getText().toString());
	}

	@Test
	public void erroreDiSalvataggio()
	{
		Main main = this.avvia();
		File dati = new File(main.getFilesDir(), "dati.bin");
		dati.delete();
		// A directory named dati.bin makes opening it for writing fail, so the save on the click
		// throws an IOException.
		dati.mkdir();
		main.cmdNew.performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		// The error dialog shows the exception's message, which names the file.
		assertTrue(shadowOf(dialogo).getMessage().toString().contains("dati.bin"));
		attendi(3000);
		// A failed save does not stop the deal.
		assertEquals("RAISE", main.cmdNew.getText().toString());
	}

	@Test
	public void erroreDiLettura() throws Exception
	{
		// salvaBodyFile does not use its context, so null is enough; plain text is not a
		// serialized stream, so reading it at start fails.
		FileHelper.salvaBodyFile(null, new File(RuntimeEnvironment.getApplication().getFilesDir(), "dati.bin").getPath(), "rotto");
		Main main = this.avvia();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// After the failed read Main starts from the score of 100, and the game stays playable.
		assertEquals("Score: 100", main.lblPunteggio.getText().toString());
		main.cmdNew.performClick();
		attendi(3000);
		assertEquals("RAISE", main.cmdNew.getText().toString());
	}

	private static int carta(int punti, int seme)
	{
		// Cards are numbered suit * 13 + rank: for example, carta(10, 0) = 10 and carta(9, 1) =
		// 22. With suits 0 to 3 and ranks 1 to 13 the numbers run from 1 to 52, and the table
		// makes rank 1 a straight with 10 to 13 and with 2 to 5, but not with 9 to 12.
		return seme * 13 + punti;
	}

	@Test
	public void regoleDelPunteggio() throws Exception
	{
		// hand, expected message, 1 where the card is marked
		Object[][] mani = {
			{ new int[] { carta(10, 0), carta(11, 0), carta(1, 0), carta(12, 0), carta(13, 0) }, "ROYAL FLUSH! You have won 500 points!", "11111" },
			{ new int[] { carta(9, 1), carta(13, 1), carta(11, 1), carta(10, 1), carta(12, 1) }, "STRAIGHT FLUSH! You have won 200 points!", "11111" },
			{ new int[] { carta(2, 2), carta(5, 2), carta(7, 2), carta(9, 2), carta(11, 2) }, "FLUSH! You have won 40 points!", "11111" },
			{ new int[] { carta(1, 0), carta(13, 1), carta(12, 2), carta(11, 3), carta(10, 0) }, "STRAIGHT! You have won 30 points!", "11111" },
			{ new int[] { carta(3, 0), carta(1, 1), carta(5, 2), carta(2, 3), carta(4, 0) }, "STRAIGHT! You have won 30 points!", "11111" },
			{ new int[] { carta(7, 0), carta(7, 1), carta(2, 2), carta(7, 2), carta(7, 3) }, "POKER! You have won 100 points!", "11011" },
			{ new int[] { carta(9, 0), carta(4, 1), carta(9, 2), carta(4, 3), carta(9, 3) }, "FULL! You have won 60 points!", "11111" },
			{ new int[] { carta(12, 0), carta(2, 1), carta(12, 2), carta(8, 3), carta(12, 3) }, "TRIS! You have won 20 points!", "10101" },
			{ new int[] { carta(5, 0), carta(11, 1), carta(3, 2), carta(5, 3), carta(11, 0) }, "TWO PAIRS! You have won 4 points!", "11011" },
			{ new int[] { carta(13, 0), carta(2, 1), carta(6, 2), carta(9, 3), carta(13, 1) }, "ONE PAIR! You have won 2 points!", "10001" },
			{ new int[] { carta(12, 0), carta(11, 1), carta(10, 2), carta(9, 3), carta(1, 0) }, "You lost!", "00000" },
			{ new int[] { carta(2, 0), carta(5, 1), carta(9, 2), carta(11, 3), carta(13, 0) }, "You lost!", "00000" },
		};
		for (Object[] mano : mani)
		{
			// Dealt hand with wager 2 and score 1000, reopened: the hint holds the scoring cards.
			DatiApplicazione dati = new DatiApplicazione();
			// State 3 with the saved cards reopens as a dealt hand waiting for the raise.
			dati.stato = 3;
			dati.puntata = 2;
			dati.punteggio = 1000;
			dati.carte = (int[]) mano[0];
			FileHelper.salvaDati(RuntimeEnvironment.getApplication(), dati);
			Main main = this.avvia();
			String segnate = (String) mano[2];
			String messaggio = (String) mano[1];
			for (int x = 0; x < 5; x++)
			{
				// Only the cards that score are marked: for example, 11011 in the POKER row leaves
				// out the 2.
				assertEquals(messaggio, segnate.charAt(x) == '1', main.cmdBlocca[x].isChecked());
				// With all five cards held the raise replaces none, so the hand that is scored is
				// the one in the table.
				main.cmdBlocca[x].setChecked(true);
			}
			main.cmdNew.performClick();
			attendi(3000);
			assertEquals(messaggio, main.lblVincita.getText().toString());
			int vincita = messaggio.equals("You lost!") ? 0 : Integer.parseInt(messaggio.replaceAll("\\D", ""));
			// Each marked card's label is the win divided by the wager: for example, 500 / 2 gives
			// "X 250".
			String etichetta = vincita == 0 ? "" : "X " + vincita / 2;
			for (int x = 0; x < 5; x++)
			{
				assertEquals(messaggio, segnate.charAt(x) == '1' ? etichetta : "", main.boxVincita[x].getText().toString());
			}
			// The wager comes off first: 1000 - 2 + 500 = 1498, shown with a dot for thousands as
			// "Score: 1.498".
			assertEquals(String.format(Locale.US, "Score: %,d", 998 + vincita).replace(',', '.'), main.lblPunteggio.getText().toString());
			// Closed before the next row saves its hand and starts a new Main.
			this.controller.pause().stop().destroy();
		}
	}

	@Test
	public void casualeCopreTuttoIlMazzo()
	{
		HashSet<Integer> visti = new HashSet<Integer>();
		for (int x = 0; x < 2000; x++)
		{
			int v = Enviroment.Random(1, 52);
			assertTrue(v >= 1 && v <= 52);
			visti.add(v);
		}
		// With 2000 draws, the chance that some value never appears is about 52 × (51/52)^2000,
		// which is under 10^-15.
		assertEquals(52, visti.size());
	}
}
