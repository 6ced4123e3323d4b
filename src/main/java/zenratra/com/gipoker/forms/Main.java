/*
 * Runs one screen of a five-card draw poker game, with all game progress kept in a saved
 * DatiApplicazione object. Button presses and TimerHelper ticks move dati.stato through a fixed
 * cycle: shuffle, deal, wait for locks and raise, replace the unlocked cards, score, then
 * reshuffle. Every transition is saved through SalvaDati, and ImpostaGUI redraws every view from
 * the saved state, so a restarted screen shows the same hand. The cards themselves are read from
 * the image tags by CalcolaVincita, so those tags must match dati.carte. On each start the screen
 * also requests an ad page, sending an install id that is kept in a private file.
 */
package zenratra.com.gipoker.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import zenratra.com.gipoker.R;
import zenratra.com.gipoker.contract.IDialogConfirm;
import zenratra.com.gipoker.contract.IHttpRequestHelper;
import zenratra.com.gipoker.contract.ITimeHelper;
import zenratra.com.gipoker.type.DatiApplicazione;
import zenratra.com.gipoker.util.DateUtil;
import zenratra.com.gipoker.util.DialogForm;
import zenratra.com.gipoker.util.Enviroment;
import zenratra.com.gipoker.util.FileHelper;
import zenratra.com.gipoker.util.FileSystemHelper;
import zenratra.com.gipoker.util.HttpRequestHelper;
import zenratra.com.gipoker.util.TimerHelper;

import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Acts as its own callback target for dialogs, HTTP results and timer ticks, and as the Comparator
 * that orders cards by rank for scoring.
 */
public class Main extends Activity implements IDialogConfirm, IHttpRequestHelper, ITimeHelper, Comparator<Integer>
{
	//region Costanti
	private static final String URL_SERVICE_ADV = "http://www.cardgame.example/GetADV.asp";
	/**
	 * Text file in the app's files directory holding the install id sent with each ad request.
	 */
	private static final String APPINIT_TXT ="appinit.txt";
	private static final String CONDIZIONI = "Condizioni";
	private static final String ADV = "Adv";
	private static final String QRY_ID = "id";
	private static final String KEY_CANCEL = "cancel";
	private static final String KEY_INFO = "info";
	/**
	 * Keys handed to HttpRequestHelper and TimerHelper and passed back in the callbacks, so one
	 * handler can tell the sources apart.
	 */
	private static final int KEY_SERVICE = 0;
	private static final int KEY_ADV = 1;
	private static final int KEY_TIMER = 2;
	/** Pronto ad iniziare una nuova mano.*/
	private static final int STATO_GAME = 0;
	private static final int STATO_CANCEL = 1;
	/** Mano conclusa, vincita calcolata e mostrata.*/
	private static final int STATO_WIN = 2;
	/** Carte servite, in attesa del rilancio.*/
	private static final int STATO_GAME_RILANCIA = 3;
	/** Attesa prima di mescolare le carte per una nuova mano.*/
	private static final int STATO_POST_WIN = 4;
	/** Carte mescolate, attesa prima di servirle.*/
	private static final int STATO_GAME_WAIT = 5;
	/** Attesa prima di sostituire le carte non bloccate.*/
	private static final int STATO_GAME_WAIT_RILANCIA = 6;
	/**
	 * Delay used for the deal and redraw waits; the wait before reshuffling after a win uses 500
	 * instead.
	 */
	private static final int TIMER =3000;
	//endregion
	
	//region Variabili
	String InstallaID="";
	/**
	 * Holds state, deck, hand, locks, wager, score and the last result texts; the views are
	 * rebuilt from it, so it must be loaded before any view work.
	 */
	DatiApplicazione dati=null;
	Button cmdNew=null;
	Button cmdInfo=null;
	TextView lblPunteggio=null;
	TextView[] boxVincita = new TextView[5];
	/**
	 * Each tag holds the card number as a string, or "" while the card is face down;
	 * CalcolaVincita parses these tags to get the hand.
	 */
	ImageView[] boxImg=new ImageView[5];
	/**
	 * Lock toggles: a checked card is kept when the unlocked cards are replaced.
	 */
	ToggleButton[] cmdBlocca=new ToggleButton[5];
	TextView lblVincita=null;
	TextView lblPuntata=null;
	SeekBar slPuntata=null;
	TimerHelper timer=null;
	//endregion
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Must run before onStart, because CaricaAdv there sends InstallaID.
		this.CreaLeggiInstallID();
		
		// Loads dati before the listeners below can touch it and before ImpostaGUI runs in
		// onStart.
		this.LeggiDati();
		
		this.cmdNew = (Button)this.findViewById(R.id.cmdGO);
		this.cmdInfo = ( Button ) this.findViewById( R.id.cmdInfo );
		this.lblPunteggio=(TextView)this.findViewById(R.id.lblPunteggio);
		this.lblVincita=(TextView)this.findViewById(R.id.lblMessaggio);
		this.lblPuntata=(TextView)this.findViewById(R.id.lblScommessa);
		this.boxVincita[0]=(TextView)this.findViewById(R.id.lblCarta1);
		this.boxVincita[1]=(TextView)this.findViewById(R.id.lblCarta2);
		this.boxVincita[2]=(TextView)this.findViewById(R.id.lblCarta3);
		this.boxVincita[3]=(TextView)this.findViewById(R.id.lblCarta4);
		this.boxVincita[4]=(TextView)this.findViewById(R.id.lblCarta5);
		this.boxImg[0]=(ImageView)this.findViewById(R.id.imgCarta1);
		this.boxImg[1]=(ImageView)this.findViewById(R.id.imgCarta2);
		this.boxImg[2]=(ImageView)this.findViewById(R.id.imgCarta3);
		this.boxImg[3]=(ImageView)this.findViewById(R.id.imgCarta4);
		this.boxImg[4]=(ImageView)this.findViewById(R.id.imgCarta5);
		
		this.cmdBlocca[0]=(ToggleButton)this.findViewById(R.id.cmdCarta1);
		this.cmdBlocca[1]=(ToggleButton)this.findViewById(R.id.cmdCarta2);
		this.cmdBlocca[2]=(ToggleButton)this.findViewById(R.id.cmdCarta3);
		this.cmdBlocca[3]=(ToggleButton)this.findViewById(R.id.cmdCarta4);
		this.cmdBlocca[4]=(ToggleButton)this.findViewById(R.id.cmdCarta5);
		
		for (int x=0;x<5;x++)
		{
			// Every toggle change is written to dati.bloccato and saved at once, so locks survive
			// a restart mid-hand.
			this.cmdBlocca[x].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// salva lo stato di blocco delle carte
					SalvaDati();
				}
			});
		}
		
		this.slPuntata=(SeekBar)this.findViewById(R.id.spinnerScommessa);
		this.slPuntata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{
				// Keeps the wager at least 1: a progress of 0 is pushed to 1 before it is stored.
				int v=slPuntata.getProgress();
				if (v==0)
				{
					v++;
					slPuntata.setProgress(v);
				}
				ImpostaPuntata(v);
				SalvaDati();
			}
		});

		// Created here so onStart can restart a pending wait; each later transition replaces it
		// with a fresh TimerHelper.
		timer=new TimerHelper(this,KEY_TIMER,TIMER);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		CaricaAdv();
		
		// imposta visualizzazione in base allo stato
		ImpostaGUI();

		// These three states are waits that end in onInterval; restarting the timer resumes a hand
		// left while waiting.
		if (this.dati.stato==STATO_GAME_WAIT
		||this.dati.stato==STATO_GAME_WAIT_RILANCIA
		||this.dati.stato==STATO_POST_WIN)
		{
			timer.start();
		}
	}
	
	private void ImpostaGUI()
	{
		// Adding 0 only redraws the saved score.
		this.VisualizzaPunteggio(0);
		this.ImpostaPuntata(this.dati.puntata);

		this.lblVincita.setText("");

		this.cmdNew.setText(this.getResources().getText(R.string.START));
		for (int x=0;x<5;x++)
		{
			this.boxVincita[x].setText("");
		}
		
		switch (this.dati.stato)
		{
		case STATO_GAME:
			for (int x=0;x<5;x++)
			{
				// frame13 is the face-down image; the empty tag marks the card as not yet dealt.
				this.boxImg[x].setImageResource(R.drawable.frame13);
				this.boxImg[x].setTag("");
				this.cmdBlocca[x].setChecked(false);
				this.cmdBlocca[x].setEnabled(false);
			}
			break;

		case STATO_WIN:
			for (int x=0;x<5;x++)
			{
				// The result labels and message come from dati, not from a new CalcolaVincita
				// call, so redrawing a finished hand never pays the win twice.
				int c =this.dati.carte[x];
				int f =this.CartaToFrame(c);
				this.boxImg[x].setImageResource(f);
				this.boxImg[x].setTag(String.valueOf(c));
				this.boxVincita[x].setText(this.dati.lblVincita[x]);
				this.boxVincita[x].setVisibility(View.VISIBLE);
			}
			this.lblVincita.setText(this.dati.Messaggio);
			this.lblVincita.setVisibility(View.VISIBLE);
			// Locks are disabled because the hand is over.
			this.ResetCmdBlocca();
			break;

		case STATO_POST_WIN:
			for (int x=0;x<5;x++)
			{
				this.boxImg[x].setImageResource(R.drawable.frame13);
				this.boxImg[x].setTag("");
				this.cmdBlocca[x].setChecked(false);
				this.cmdBlocca[x].setEnabled(false);
			}
			this.AbilitaInput(false);
			break;
			
		case STATO_GAME_RILANCIA:
			for (int x=0;x<5;x++)
			{
				int c =this.dati.carte[x];
				int f =this.CartaToFrame(c);
				this.boxImg[x].setImageResource( f );
				this.boxImg[x].setTag(String.valueOf(c));
				this.cmdBlocca[x].setChecked(this.dati.bloccato[x]);
				this.cmdBlocca[x].setEnabled(true);
			}
			// With true it only checks the toggles of the scoring cards as a suggestion; the score
			// is unchanged.
			this.CalcolaVincita(true);
			this.cmdNew.setText(this.getResources().getText(R.string.RAISE));
			this.cmdNew.setEnabled(true);
			break;
			
		case STATO_GAME_WAIT:
			for (int x=0;x<5;x++)
			{
				this.boxImg[x].setImageResource(R.drawable.frame13);
				this.cmdBlocca[x].setChecked(false);
				this.cmdBlocca[x].setEnabled(false);
			}
			this.AbilitaInput(false);
			break;
			
		case STATO_GAME_WAIT_RILANCIA:
			for (int x=0;x<5;x++)
			{
				int c =this.dati.carte[x];
				int f =this.CartaToFrame(c);
				// During the redraw wait, locked cards stay face up and the cards about to be
				// replaced show the back.
				this.cmdBlocca[x].setChecked(this.dati.bloccato[x]);
				if (this.cmdBlocca[x].isChecked())
				{
					this.boxImg[x].setImageResource(f);
					this.boxImg[x].setTag(String.valueOf(c));
				}
				else
				{
					this.boxImg[x].setImageResource(R.drawable.frame13);
					this.boxImg[x].setTag("");
				}
				this.cmdBlocca[x].setEnabled(false);
			}
			this.AbilitaInput(false);
	
			break;
		}
		// Set after the toggles: the SeekBar's listener saves them as the player's locks.
		this.slPuntata.setProgress(this.dati.puntata);
	}
	
	public boolean SalvaDati()
	{
		boolean r=true;
		try
		{
			for(int x=0;x<5;x++)
			{
				// Copies the toggles into dati before writing, so the saved locks always match the
				// screen.
				this.dati.bloccato[x]=this.cmdBlocca[x].isChecked();
			}
			
			FileHelper.salvaDati(this, this.dati);
		}
		catch (Exception e)
		{
			r=false;
			e.printStackTrace();
			DialogForm.ShowError(this, e);
		}
		return r;
	}
	
	public void cmdElabora_OnClick( View v ) 
	{
		try
		{
			int id = v.getId();
			
			if (id == R.id.cmdGO)
			{
				// GO advances the cycle: GAME shuffles and waits to deal, WIN waits to reshuffle,
				// RILANCIA waits to replace the unlocked cards; every other state ignores the
				// press.
				switch (this.dati.stato)
				{
				case STATO_GAME:
					this.MescolaCarte();
					this.dati.stato=STATO_GAME_WAIT;
					this.timer=new TimerHelper(this, KEY_TIMER, TIMER);
					this.timer.start();
					this.SalvaDati();
					break;
					
				case STATO_WIN:
					// faccio partire il timer che mescolera' le carte per la nuova mano
					this.dati.stato=STATO_POST_WIN;
					// Short wait; when it ends, onInterval shuffles and starts another TIMER wait
					// that deals the next hand.
					this.timer=new TimerHelper(this, KEY_TIMER, 500);
					this.timer.start();
					this.SalvaDati();
					break;
					
				case STATO_GAME_RILANCIA:
					this.dati.stato=STATO_GAME_WAIT_RILANCIA;
					this.timer=new TimerHelper(this, KEY_TIMER, TIMER);
					this.timer.start();
					this.SalvaDati();
					break;
				}
				
				// imposta visualizzazione in base allo stato
				this.ImpostaGUI();
			}
			else if ( id == R.id.cmdInfo )
			{
				DialogForm.ShowCondizioni(this, KEY_INFO, true, this);
			}
		}
		catch ( Exception err )
		{
			DialogForm.ShowError(this, err);
		}
	}
	
	public void Box_OnClick(View v)
	{
	}

	private void CaricaAdv()
	{
		// Runs asynchronously; the page arrives in webPageResult under KEY_ADV.
		new HttpRequestHelper(this, KEY_ADV).execute(URL_SERVICE_ADV+"?"+QRY_ID+"="+this.InstallaID);
	}
	
	/**
	 * On first run (no saved data) starts in STATO_GAME with wager 1 and score 100, and saves that
	 * at once. Saved data that can't be read shows the error and starts the same way.
	 */
	private boolean LeggiDati()
	{
		boolean r=true;

		try
		{

			Object res = FileHelper.getDati(this);
			if (res!=null)
			{
				this.dati=(DatiApplicazione) res;
			}
			else
			{
				this.dati=new DatiApplicazione();
				this.dati.stato=STATO_GAME;
				this.dati.puntata=1;
				this.dati.punteggio=100;
				FileHelper.salvaDati(this, this.dati);
			}
			
		}
		catch (Exception e)
		{
			DialogForm.ShowError(this, e);
			e.printStackTrace();
			r=false;
			// Saved data that can't be read: start a new game, as on first run.
			this.dati=new DatiApplicazione();
			this.dati.stato=STATO_GAME;
			this.dati.puntata=1;
			this.dati.punteggio=100;
		}

		return r;
	}
	
	private boolean CreaLeggiInstallID()
	{
		boolean r=false;
		
		// Builds the file path in the app's private files directory.
		String FILEINI=FileSystemHelper.addDirSep(this.getFilesDir().getAbsolutePath())+APPINIT_TXT;
		
		try
		{
			// A missing file is the only case handled by creating a new id; any other read error
			// gives up and returns false.
			this.InstallaID=FileHelper.leggiBodyFile(FILEINI);
		}
		catch (FileNotFoundException e)
		{
			double min = 1;
		    double max = 100000000 ;
		    // Math.random() is in [0,1), so floor(random*100000000 + 1) lies between 1 and
		    // 100000000.
		    double crandom=Math.floor(Math.random() * max + min );
		    int ia= (int) crandom;
			try
			{
				DateUtil d = new DateUtil();
				// Id is the DateUtil date value, a dash, then the random number.
				this.InstallaID=Integer.toString(d.GetDateISO())+"-"+Integer.toString( ia );
				
				FileHelper.salvaBodyFile(this,FILEINI,this.InstallaID);
			}
			catch (Exception e1)
			{
				DialogForm.ShowError(this, e1);
				e1.printStackTrace();
				return r;
			}
		}
		catch (Exception e)
		{
			DialogForm.ShowError(this, e);
			e.printStackTrace();
			return r;
		}
		
		r=true;
		return r;
	}

	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_main, menu );
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		int id = item.getItemId();
		if ( id == R.id.MnInfo ) 
		{
			DialogForm.ShowCondizioni(this, KEY_INFO, true, this);
		}
		return true;
	}

	@Override
	public void OnYes(String key)
	{
		if (key==KEY_INFO)
		{
			//NON NECESSARIO
		}
		else if (key==ADV)
		{
			// NON NECESSARIO
		}
		else if (key==KEY_CANCEL)
		{
			// A cancel confirmation drops the current hand: the state returns to GAME, is saved,
			// and the screen shows face-down cards.
			this.dati.stato=STATO_GAME;
			this.SalvaDati();
			this.ImpostaGUI();
		}

	}

	@Override
	public void webPageResult(int key, boolean Error, Exception pErr,String page)
	{
		// Failed requests show an error only for KEY_SERVICE, so a failed ad fetch passes
		// silently.
		if (Error)
		{
			if (key==KEY_SERVICE)
			{
				DialogForm.ShowError(this, pErr);
			}
		}
		else
		{
			switch(key)
			{
			case KEY_ADV:
				// verifica sia stata ricevuta una pagina non vuota
				if (page.trim().length()>0)
				{
					DialogForm.ShowAdv(this, ADV, page.trim(), this);
				}
				break;
			}
		}
	}
	private void VisualizzaPunteggio(int addPunti)
	{
		// Keeps the label text before the first colon as the caption, then appends the new total.
		String[] ar = this.lblPunteggio.getText().toString().split(":");
		// Italian grouping, so 1234 shows as "1.234".
		NumberFormat nf = NumberFormat.getInstance(new Locale("it", "IT"));
		int v=this.dati.punteggio;
		v += addPunti;
		String testo=ar[0]+": "+nf.format(v);
		this.lblPunteggio.setText(testo);
		// Also stores the new total in dati, so a win or loss changes the saved score.
		this.dati.punteggio=v;
	}
	
	private void ImpostaPuntata( int v )
	{
		this.dati.puntata=v;
		this.lblPuntata.setText("Wager: "+String.valueOf(v));
	}
	
	private int GetPuntata()
	{
		return this.dati.puntata;
	}
	
	private void AbilitaInput(boolean stato)
	{
		this.cmdNew.setEnabled(stato);
		this.slPuntata.setEnabled(stato);
		if (stato) this.cmdNew.setText( this.getResources().getText(R.string.START));
	}
	
	private void ResetCmdBlocca()
	{
		int lx=5;
		for (int x=0;x<lx;x++)
		{
			this.cmdBlocca[x].setEnabled(false);
		}
	}

	private void MescolaCarte()
	{
		// Rebuilds the deck: each pass repeats the draw until it gets a value not already in the
		// list, so the list ends with 52 distinct values in random order.
		this.dati.arEstrazione.clear();

		for(int x = 0; x<52; x++)
		{
			boolean trovato;

			do
			{
				trovato = false;
				int v=Enviroment.Random(1, 52);
				if (!this.dati.arEstrazione.contains(v))
				{
					this.dati.arEstrazione.add(v);
					trovato = true;
				}
			}
			while (!trovato);
		}
	}

	private int GetCartaSuccessiva()
	{
		int v=0;
		// Returns 0 when the deck is empty; a hand uses at most 10 of the 52 cards before the next
		// shuffle.
		if (this.dati.arEstrazione.size()>0) v=this.dati.arEstrazione.pop();
		return v;
	}
	
	private int GetSeme(int c)
	{
		// Suit index 0..3: cards 1..13 give 0 and 14..26 give 1, so card 27 gives 26/13 = 2.
		return (c-1) / 13;
	}
	
	private int GetPunteggioCarta(int c)
	{
		// Rank 1..13 shared by all suits: 14 gives 1 and 26 gives 0, which is mapped to 13.
		int fx = c % 13;
		if (fx == 0)
			fx = 13;
	
		return fx;
	}
	
	private void CalcolaVincita()
	{
		this.CalcolaVincita(false);
	}

	private void CalcolaVincita(boolean suggerisci)
	{
		ArrayList<Integer> ca = new ArrayList<Integer>();
		int puntata=this.GetPuntata();
		boolean ScalaReale=false;
		boolean ScalaColore=false;
		boolean Colore=false;
		boolean Scala=false;
		boolean Poker=false;
		boolean Tris=false;
		boolean Full=false;
		boolean DoppiaCoppia=false;
		boolean Coppia=false;
		int seme=-1;
		int molt=0;
		int v;
		int prec=-1;
		boolean Tutte=false;
		// Five groups, one per possible distinct rank; each ends up holding the cards of one rank.
		ArrayList<ArrayList<Integer>> col = new ArrayList<ArrayList<Integer>>();
		
		
		col.add( new ArrayList<Integer>());
		col.add( new ArrayList<Integer>());
		col.add( new ArrayList<Integer>());
		col.add( new ArrayList<Integer>());
		col.add( new ArrayList<Integer>());

		int lx=5;
		Colore=true;
		this.lblVincita.setText("");
		
		for (int x=0;x<lx;x++)
		{
			this.boxVincita[x].setText("");
			this.dati.lblVincita[x]=this.boxVincita[x].getText().toString();

			// The hand comes from the image tags, so every tag must hold a card number before this
			// runs.
			v = Integer.valueOf(this.boxImg[x].getTag().toString());
			if (seme == -1)
				seme = this.GetSeme(v);
			else
			{
				//Seme per colore
				if (this.GetSeme(v) != seme)
					Colore = false;
			}
			ca.add(v);
		}

		// Ranks now run from high to low, with rank 1 last.
		Collections.sort(ca, this);

		//verifica SCALA!
		Scala=true;
		for (int x=0;x<lx;x++)
		{
			v = this.GetPunteggioCarta(ca.get(x));
			if (prec != -1)
			{
				// l'asso in ultima posizione vale anche dopo il re
				if (Scala && ((prec - 1) != v))
				{
					// Rank 1 in last place also closes a straight when the first card is rank 13;
					// for example 13,12,11,10,1 passes, since each step before it checks prec - 1.
					if (x == 4 && v == 1)
					{
						if (this.GetPunteggioCarta(ca.get(0)) != 13)
							Scala = false;
					} else
						Scala = false;
				}
			}
			prec=v;
		}
		int z;
		if (Colore)
		{
			if (Scala)
			{
				// A suited straight running from 13 down to 1 in last place pays most; any other
				// suited straight is ranked below it.
				if (this.GetPunteggioCarta(ca.get(0)) == 13 && this.GetPunteggioCarta(ca.get(4)) == 1)
					ScalaReale = true;
				else
					ScalaColore = true;
			}
		}
		else
		{
			// Grouping runs only when the hand is neither flush nor straight; otherwise col stays
			// empty and the result needs no groups.
			if (!Scala)
			{
				// Verifica Poker e full
				// Associa ogni carta con altre dello stesso punteggio,
				// se arrivano a 4 sono poker
				for (int x=0;x<lx;x++)
				{
					v=this.GetPunteggioCarta(ca.get(x));
					boolean trovata=false;
					// Adds the card to the group whose first card has the same rank.
					for (z=0;z<5;z++)
					{
						if (col.get(z).size()>0)
						{
							int f2=this.GetPunteggioCarta(col.get(z).get(0));
							if (f2==v)
							{
								col.get( z ).add(ca.get(x));
								trovata=true;
							}
						}
					}
					// A new rank takes the first empty group; five groups are enough for five
					// cards.
					if (!trovata)
					{
						for (z = 0; z < 5; z++)
						{
							if (col.get(z).size() == 0)
							{
								col.get(z).add(ca.get(x));
								break;
							}
						}
					}
				}
				
				// verifica: poker,tris,coppie,full,coppia
				Poker=false;
				for (z = 0; z < 5; z++)
				{
					if (col.get(z).size() == 4)
					{
						Poker = true;
						break;
					}
				}
				if (!Poker)
				{
					//cerca almeno un tris
					for (z = 0; z < 5; z++)
					{
						if (col.get(z).size() == 3)
						{
							Tris = true;
							break;
						}
					}
					//cerca almeno una doppia coppia
					for (z=0;z<5;z++)
					{
						// The first group of two sets Coppia and a second sets DoppiaCoppia, so
						// two pairs leave both true.
						if (col.get(z).size()==2)
						{
							if (Coppia)
								DoppiaCoppia=true;
							else
								Coppia = true;
						}
					}
					// Full è un tris+coppia
					if (Tris && Coppia)
						Full = true;
					else
						Full = false;
				}
			}
		}
		
		String desc="";
		// Checked from best to worst, so only the highest hand pays; four of a kind comes before
		// full and full before three of a kind.
		if (ScalaReale)
		{
			molt = 250;
			Tutte=true;
			desc="ROYAL FLUSH";
		}
		else if (ScalaColore)
		{
			molt = 100;
			Tutte=true;
			desc="STRAIGHT FLUSH";
		}
		else if (Colore)
		{
			molt = 20;
			Tutte=true;
			desc="FLUSH";
		}
		else if (Scala)
		{
			molt = 15;
			Tutte=true;
			desc="STRAIGHT";
		}
		else if (Poker)
		{
			molt = 50;
			desc="POKER";
		}
		else if (Full)
		{
			molt = 30;
			desc="FULL";
		}
		else if (Tris)
		{
			molt = 10;
			desc="TRIS";
		}
		else if (DoppiaCoppia)
		{
			molt = 2;
			desc="TWO PAIRS";
		}
		else if (Coppia)
		{
			molt = 1;
			desc="ONE PAIR";
		}
		
		// Flushes and straights involve all five cards, so all are marked or locked; otherwise
		// only cards in groups of two or more are.
		if (Tutte)
		{
			for (int x=0;x<lx;x++)
			{
				if (!suggerisci)
				{
					this.boxVincita[x].setText("X "+String.valueOf(molt));
					this.dati.lblVincita[x]=this.boxVincita[x].getText().toString();
				}
				else
				{
					this.cmdBlocca[x].setChecked(true);
				}
			}
			
		}
		else
		{
			// segna le carte che compongono coppie, tris o poker
			for (z=0;z<5;z++)
			{
				int n=col.get(z).size();
				if (n>1)
				{
					for (int y=0;y<n;y++)
					{
						v=col.get(z).get(y);
						for (int x=0;x<lx;x++)
						{
							// Finds each grouped card's position on screen by matching its number
							// against the tags.
							if(Integer.valueOf(this.boxImg[x].getTag().toString())==v)
							{
								if (!suggerisci)
								{
									this.boxVincita[x].setText("X "+String.valueOf(molt));
									this.dati.lblVincita[x]=this.boxVincita[x].getText().toString();
								}
								else
								{
									this.cmdBlocca[x].setChecked(true);
								}
							}
						}
					}
				}
			}
		}

		if (!suggerisci)
		{
			// The message shows the gross win and the score gets it minus the wager: wager 3 with
			// two pairs shows 6 points and adds 3; a single pair at wager 1 adds 0; no hand
			// subtracts the wager.
			int vincita=(puntata*molt);
			if (vincita==0)
			{
				vincita=puntata*-1;
				this.lblVincita.setText("You lost!");
			}
			else
			{
				this.lblVincita.setText(desc+"! You have won "+String.valueOf(vincita)+((vincita>1) ? " points!" : " point!"));
				vincita-=puntata;
			}
			// Saved so ImpostaGUI can show the result again after a restart.
			this.dati.Messaggio=this.lblVincita.getText().toString();
			
			this.VisualizzaPunteggio(vincita);
		}
	}
	
	@Override
	public void onInterval(int key) 
	{
		// The timer is stopped after every tick; only the reshuffle step clears this to chain a
		// further wait.
		boolean cancel = true;
		if (key==KEY_TIMER)
		{
			switch (this.dati.stato)
			{
			case STATO_GAME_WAIT:
				// servo le cinque carte
				for (int x=0;x<5;x++)
				{
					// Deals five from the deck, enables the locks and pre-checks the scoring cards
					// as a suggestion.
					int c=this.GetCartaSuccessiva();
					this.dati.carte[x]=c;
					int f=this.CartaToFrame(c);
					this.boxImg[x].setImageResource(f);
					this.boxImg[x].setTag(String.valueOf(c));
					this.cmdBlocca[x].setEnabled(true);
				}
				this.CalcolaVincita(true);
				this.cmdNew.setText(this.getResources().getText(R.string.RAISE));
				this.cmdNew.setEnabled(true);
				this.dati.stato=STATO_GAME_RILANCIA;
				this.SalvaDati();
				break;
			case STATO_GAME_WAIT_RILANCIA:
				for (int x=0;x<5;x++)
				{
					int c;
					int f;
					// Replaces only unlocked cards, then scores the final hand once and adds the
					// result to the score.
					if (!this.cmdBlocca[x].isChecked())
					{
						c=this.GetCartaSuccessiva();
						this.dati.carte[x]=c;
						f=this.CartaToFrame(c);
						this.boxImg[x].setImageResource(f);
						this.boxImg[x].setTag(String.valueOf(c));
					}
				}
				this.ResetCmdBlocca();
				this.AbilitaInput(true);
				this.CalcolaVincita();
				this.cmdNew.setText(this.getResources().getText(R.string.START));
				this.dati.stato=STATO_WIN;
				this.SalvaDati();
				break;
			// Shuffles and chains a TIMER wait, after which the GAME_WAIT step deals the new hand
			// without another press.
			case STATO_POST_WIN:
				// mescola le carte per la nuova mano
				this.MescolaCarte();
				this.dati.stato=STATO_GAME_WAIT;
				cancel=false;
				this.SalvaDati();
				break;
			}
		}
		
		
		this.timer.cancel();
		
		if (!cancel)
		{
			this.timer=new TimerHelper(this, KEY_TIMER, TIMER);
			this.timer.start();
		}
	}
	
	/**
	 * Maps card numbers 1..52 to card images, skipping frame13, frame27 and frame41; frame13 is
	 * the face-down image used elsewhere. Any other number, such as 0 from an empty deck, returns
	 * 0.
	 */
	int CartaToFrame(int c)
	{
		int frame=0;
				
		switch(c)
		{
		case 1:
			frame=R.drawable.frame0;
			break;
		case 2:
			frame=R.drawable.frame1;
			break;
		case 3:
			frame=R.drawable.frame2;
			break;
		case 4:
			frame=R.drawable.frame3;
			break;
		case 5:
			frame=R.drawable.frame4;
			break;
		case 6:
			frame=R.drawable.frame5;
			break;
		case 7:
			frame=R.drawable.frame6;
			break;
		case 8:
			frame=R.drawable.frame7;
			break;
		case 9:
			frame=R.drawable.frame8;
			break;
		case 10:
			frame=R.drawable.frame9;
			break;
		case 11:
			frame=R.drawable.frame10;
			break;
		case 12:
			frame=R.drawable.frame11;
			break;
		case 13:
			frame=R.drawable.frame12;
			break;
		
		case 14:
			frame=R.drawable.frame14;
			break;
		case 15:
			frame=R.drawable.frame15;
			break;
		case 16:
			frame=R.drawable.frame16;
			break;
		case 17:
			frame=R.drawable.frame17;
			break;
		case 18:
			frame=R.drawable.frame18;
			break;
		case 19:
			frame=R.drawable.frame19;
			break;
		case 20:
			frame=R.drawable.frame20;
			break;
		case 21:
			frame=R.drawable.frame21;
			break;
		case 22:
			frame=R.drawable.frame22;
			break;
		case 23:
			frame=R.drawable.frame23;
			break;
		case 24:
			frame=R.drawable.frame24;
			break;
		case 25:
			frame=R.drawable.frame25;
			break;
		case 26:
			frame=R.drawable.frame26;
			break;
			
		case 27:
			frame=R.drawable.frame28;
			break;
		case 28:
			frame=R.drawable.frame29;
			break;
		case 29:
			frame=R.drawable.frame30;
			break;
		case 30:
			frame=R.drawable.frame31;
			break;
		case 31:
			frame=R.drawable.frame32;
			break;
		case 32:
			frame=R.drawable.frame33;
			break;
		case 33:
			frame=R.drawable.frame34;
			break;
		case 34:
			frame=R.drawable.frame35;
			break;
		case 35:
			frame=R.drawable.frame36;
			break;
		case 36:
			frame=R.drawable.frame37;
			break;
		case 37:
			frame=R.drawable.frame38;
			break;
		case 38:
			frame=R.drawable.frame39;
			break;
		case 39:
			frame=R.drawable.frame40;
			break;
			
		case 40:
			frame=R.drawable.frame42;
			break;
		case 41:
			frame=R.drawable.frame43;
			break;
		case 42:
			frame=R.drawable.frame44;
			break;
		case 43:
			frame=R.drawable.frame45;
			break;
		case 44:
			frame=R.drawable.frame46;
			break;
		case 45:
			frame=R.drawable.frame47;
			break;
		case 46:
			frame=R.drawable.frame48;
			break;
		case 47:
			frame=R.drawable.frame49;
			break;
		case 48:
			frame=R.drawable.frame50;
			break;
		case 49:
			frame=R.drawable.frame51;
			break;
		case 50:
			frame=R.drawable.frame52;
			break;
		case 51:
			frame=R.drawable.frame53;
			break;
		case 52:
			frame=R.drawable.frame54;
			break;
		}
		return frame;
	}

	/**
	 * Orders cards by rank only, highest first, ignoring suit; rank 1 sorts last, which is what
	 * the straight check expects.
	 */
	@Override
	public int compare(Integer lhs, Integer rhs)
	{
		int retA=this.GetPunteggioCarta(lhs);
		int retB=this.GetPunteggioCarta(rhs);
	
		int r=0;
		if ( retA > retB ) 
			r=-1;
		else if ( retA < retB ) 
			r=1;
		else if ( retA == retB ) 
			r=0;
	
		return r;
	}
	
}
