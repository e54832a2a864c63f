package info.belrevel.WellenfeldCarrom235;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Runs the real sketch once, in the window of the display that the test command provides
 * (xvfb-run), and checks the game through the sketch's own code. The draw, AUSW and Minimal
 * threads run beside the tests; a test that sets state pauses the draw loop first.
 */
public class WellenfeldCarrom235Test
{
	static WellenfeldCarrom235 sketch;

	@BeforeClass
	public static void starteSkizze() throws Exception
	{
		sketch = new WellenfeldCarrom235();
		PApplet.runSketch(new String[]{"WellenfeldCarrom235"}, sketch);
		// The sketch counts as started only after a few frames have been drawn and the Minimal
		// thread exists.
		warteBis(() -> sketch.frameCount > 3 && sketch.minimal != null);
	}

	static void warteBis(BooleanSupplier bedingung) throws InterruptedException
	{
		// A condition that has not come true within 20 seconds fails the test and does not hang
		// it.
		long ende = System.currentTimeMillis()+20000;
		while(!bedingung.getAsBoolean())
		{
			assertTrue("Zeit abgelaufen", System.currentTimeMillis()<ende);
			Thread.sleep(5);
		}
	}

	// Stops the draw loop and waits until the frame in progress has ended.
	static void pausiere() throws InterruptedException
	{
		sketch.noLoop();
		int bild;
		// Three hundred milliseconds without a new frame count is taken as the end of the frame
		// that was running when noLoop was called.
		do { bild = sketch.frameCount; Thread.sleep(300); } while(bild!=sketch.frameCount);
	}

	// Lets the paused draw loop run exactly one frame.
	static void einBild() throws InterruptedException
	{
		int bild = sketch.frameCount;
		sketch.redraw();
		warteBis(() -> sketch.frameCount>bild);
	}

	static void warteBilder(int anzahl) throws InterruptedException
	{
		int bild = sketch.frameCount;
		warteBis(() -> sketch.frameCount>=bild+anzahl);
	}

	// Sends a mouse event on disc nr through Processing's event queue, as the window does. While
	// the draw loop runs, the next frame handles it; while it is paused, it is handled at once.
	static void maus(int aktion, int nr)
	{
		// Converts the disc's model position to window pixels. XSCALE is width/2/400, so it is 1
		// at a width of 800.
		int x = Math.round(sketch.partikel[nr].x*sketch.XSCALE+sketch.HBREITE);
		int y = Math.round(sketch.partikel[nr].y*sketch.YSCALE+sketch.HHOEHE);
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), aktion, 0, x, y, PApplet.LEFT, 1));
	}

	@Test
	public void startLiestParameterUndLegtDieScheibenAus()
	{
		// 343/18 is about 19.056.
		assertEquals(343f/18f, sketch.carrom.R, 1e-4f);
		assertEquals(sketch.width/2f/400f, sketch.XSCALE, 1e-6f);
		assertEquals(38, sketch.partikel.length);
		for(int haelfte = 0; haelfte<2; haelfte++)
		{
			int[] anzahl = new int[3];
			for(int i = 0; i<19; i++) { anzahl[(int)sketch.xytyp[haelfte*19+i][2]]++; }
			assertArrayEquals(new int[]{9,9,1}, anzahl);
		}
	}

	@Test
	public void parameterleserUeberspringtKommentareUndLeerzeilen()
	{
		// Only the last line is a parameter. 30.9 is read as the int 30, and an unknown name gives
		// 0, 0f or null.
		sketch.initParam(new String[]{"# FRAME_RATE 99", "", "   ", "FRAME_RATE 30.9"});
		assertEquals(1, sketch.parameter.length);
		assertEquals(30, sketch.setzeIntParameter("FRAME_RATE"));
		assertEquals(0, sketch.setzeIntParameter("RMAX"));
		assertEquals(0f, sketch.setzeFloatParameter("RMAX"), 0f);
		assertNull(sketch.setzeStringParameter("WFS_IP"));
	}

	@Test
	public void harmonietabellen()
	{
		WellenfeldCarrom235.KEP kep = sketch.kep;
		assertTrue(kep.passt[0][1]); // 5 und 6
		assertFalse(kep.passt[0][3]); // 5 und 9
		for(int i = 0; i<9; i++) { assertFalse(kep.passt[i][i]); }
		assertEquals(8, kep.vierergruppen.length);
	}

	@Test
	public void schussZaehltNurMitEigenerScheibeUndGibtDenZugAb() throws Exception
	{
		boolean weiss = sketch.WEISS_IST_DRAN;
		// White drags the light discs 9..17, black the dark discs 0..8.
		int eigene = weiss ? 9 : 0;
		int fremde = weiss ? 0 : 9;
		// SCHUSS_OK is cleared first, so only the drag of a disc can set it.
		sketch.SCHUSS_OK = false;
		// Pressed first, the mouse stands still on the disc when it drags, so it does not push it.
		maus(MouseEvent.PRESS, fremde);
		warteBilder(2);
		maus(MouseEvent.DRAG, fremde);
		warteBilder(3);
		assertFalse(sketch.SCHUSS_OK);
		// The draw loop is paused so that the release is handled at once and BEGINNE_AUSWERTUNG
		// can be checked right away.
		pausiere();
		maus(MouseEvent.RELEASE, fremde);
		assertFalse(sketch.BEGINNE_AUSWERTUNG);
		sketch.loop();

		maus(MouseEvent.PRESS, eigene);
		warteBilder(2);
		maus(MouseEvent.DRAG, eigene);
		warteBis(() -> sketch.SCHUSS_OK);
		pausiere();
		try
		{
			// With GESCHOSSEN false, a release starts no evaluation. Only a release after a new
			// drag with a recorded contact passes the turn.
			sketch.GESCHOSSEN = false;
			maus(MouseEvent.RELEASE, eigene);
			assertFalse(sketch.BEGINNE_AUSWERTUNG);
			maus(MouseEvent.DRAG, eigene);
			sketch.KOLLISIONEN.add(sketch.partikel[eigene]);
			maus(MouseEvent.RELEASE, eigene);
			// A second release while AUSW scores the shot starts no second evaluation.
			Thread.sleep(250);
			maus(MouseEvent.RELEASE, eigene);
			warteBis(() -> sketch.WEISS_IST_DRAN!=weiss);
			assertTrue(sketch.KOLLISIONEN.isEmpty());
			// This waits for a possible second evaluation; it must not hand the turn back.
			Thread.sleep(1000);
			assertNotEquals(weiss, sketch.WEISS_IST_DRAN);
			assertFalse(sketch.BEGINNE_AUSWERTUNG);
		}
		finally { sketch.loop(); }
	}

	@Test
	public void beruehrendeScheibenKommenEinmalInDieKollisionen() throws Exception
	{
		pausiere();
		WellenfeldCarrom235.Partikel a = sketch.partikel[0];
		WellenfeldCarrom235.Partikel b = sketch.partikel[1];
		float[] lage = {a.x, a.y, b.x, b.y};
		try
		{
			sketch.KOLLISIONEN.clear();
			a.x = 300; a.y = 0;
			// b sits exactly one radius a.R to the right of a, so the two discs touch. Three
			// update steps must still record each disc only once.
			b.x = 300+a.R; b.y = 0;
			for(int schritt = 0; schritt<3; schritt++)
			{
				a.aktualisiereF(0,0,0,0,sketch.MAUSX,sketch.MAUSY);
				b.aktualisiereF(0,0,0,0,sketch.MAUSX,sketch.MAUSY);
			}
			assertEquals(List.of(b,a), sketch.KOLLISIONEN);

			// While AUSW scores a shot it holds KOLLISIONEN, so a contact found meanwhile waits.
			sketch.KOLLISIONEN.clear();
			// This thread takes the place of the draw thread. While the test holds the KOLLISIONEN
			// monitor, it must block, so join(300) returns with the list still empty.
			Thread zeichner = new Thread(() -> a.aktualisiereF(0,0,0,0,sketch.MAUSX,sketch.MAUSY));
			synchronized(sketch.KOLLISIONEN)
			{
				zeichner.start();
				zeichner.join(300);
				assertTrue(sketch.KOLLISIONEN.isEmpty());
			}
			zeichner.join();
			// Once the lock is released, a's update records only its partner b.
			assertEquals(List.of(b), sketch.KOLLISIONEN);
		}
		finally
		{
			a.x = lage[0]; a.y = lage[1]; b.x = lage[2]; b.y = lage[3];
			sketch.KOLLISIONEN.clear();
			sketch.loop();
		}
	}

	// Scores the given discs as one shot of white, as AUSW does after mouseReleased.
	static int wertung(int... nummern)
	{
		sketch.KORONA.clear();
		sketch.KOLLISIONEN.clear();
		for(int nr : nummern) { sketch.KOLLISIONEN.add(sketch.partikel[nr]); }
		// The return value is white's score gain for this one shot.
		int vorher = sketch.PUNKTE_WEISS;
		sketch.ausw.AUSWERTEN();
		return sketch.PUNKTE_WEISS-vorher;
	}

	@Test
	public void wertungZaehltNurPassendeScheibenDesZiehenden() throws Exception
	{
		pausiere();
		try
		{
			sketch.WEISS_IST_DRAN = true;
			// 9 and 10 are light discs of harmonics 5 and 6, 12 is 9, 2 is a dark disc, 18 the queen.
			assertEquals(2, wertung(9,10));
			assertEquals(List.of(sketch.partikel[9],sketch.partikel[10]), sketch.KORONA);
			assertTrue(sketch.PLANET_WAR_AN_KOLLISION_BETEILIGT[0] && sketch.PLANET_WAR_AN_KOLLISION_BETEILIGT[1]);
			assertEquals(0, wertung(9,10,2));
			assertEquals(0, wertung(9,12));
			// Adding the queen to a matching pair doubles the score from 2 to 4. The queen with a
			// single disc scores nothing.
			assertEquals(4, wertung(18,9,10));
			assertEquals(0, wertung(18,9));
			assertEquals(0, sketch.SPIELENDE_INDIKATOR);

			// Every planet except 0 is marked. The shot with disc 9 completes the set, which moves
			// the indicator to 1, and a shot with the queen then raises it to 2.
			Arrays.fill(sketch.PLANET_WAR_AN_KOLLISION_BETEILIGT, true);
			sketch.PLANET_WAR_AN_KOLLISION_BETEILIGT[0] = false;
			wertung(9,10);
			assertEquals(1, sketch.SPIELENDE_INDIKATOR);
			wertung(18,9,10);
			assertEquals(2, sketch.SPIELENDE_INDIKATOR);
		}
		finally
		{
			sketch.SPIELENDE_INDIKATOR = 0;
			Arrays.fill(sketch.PLANET_WAR_AN_KOLLISION_BETEILIGT, false);
			sketch.KOLLISIONEN.clear();
			sketch.loop();
		}
	}

	static int freierPlanet(int ausser)
	{
		for(int p = 0; p<9; p++)
		{
			boolean belegt = (p==ausser);
			for(int[] zustand : sketch.minimal.ZUSTAND) { belegt |= (zustand!=null) && (zustand[0]==p); }
			if(!belegt) { return p; }
		}
		throw new AssertionError("kein freier Planet");
	}

	static void fange(int planet) throws InterruptedException
	{
		sketch.minimal.addNR(planet);
		warteBis(() -> sketch.minimal.WARTESCHLANGE.isEmpty());
	}

	@Test
	public void gefangeneHarmonischeBekommtEinenPlatzMitIhremMuster() throws Exception
	{
		WellenfeldCarrom235.Minimal minimal = sketch.minimal;
		warteBis(() -> minimal.WARTESCHLANGE.isEmpty());
		int planet = freierPlanet(-1);
		int neuer = freierPlanet(planet);
		int platz = minimal.INDEX;
		// INDEX runs round the MAXANZ slots and wraps to 0 after the last one.
		int naechster = (platz+1)%minimal.MAXANZ;
		// Catching the same planet a second time keeps its slot and does not advance INDEX.
		for(int mal = 0; mal<2; mal++)
		{
			fange(planet);
			assertEquals(planet, minimal.ZUSTAND[platz][0]);
			assertEquals(naechster, minimal.INDEX);
			int[] noten = minimal.midiwechselnoten[planet][minimal.ZUSTAND[platz][2]];
			// -1 is a rest. The other allowed notes are the pattern's two alternating notes and
			// the harmonic's own note.
			List<Integer> erlaubt = List.of(-1, noten[0], noten[1], minimal.midi_harmonische[planet]);
			assertEquals(30, minimal.VERLAUF[platz].length);
			for(int note : minimal.VERLAUF[platz]) { assertTrue(erlaubt.contains(note)); }
		}
		fange(neuer);
		assertEquals(neuer, minimal.ZUSTAND[naechster][0]);
		assertEquals(planet, minimal.ZUSTAND[platz][0]);
	}

	@Test
	public void typFuenfSchreibtJedenSchrittUndHaeltJedeNoteTpiPlusEinsSchritte()
	{
		// This marker shows any step that setzeVerlauf left unwritten.
		int marke = Integer.MIN_VALUE;
		for(int tpi = 0; tpi<3; tpi++)
		{
			int[] verlauf = new int[30];
			Arrays.fill(verlauf, marke);
			sketch.minimal.setzeVerlauf(verlauf, 0, 5, 0, tpi);
			assertTrue(Arrays.stream(verlauf).anyMatch(note -> note>=0));
			for(int i = 0; i<verlauf.length; i++)
			{
				assertNotEquals("tpi "+tpi+", Schritt "+i, marke, verlauf[i]);
				// Runs are measured only from the first step of a note; rests and continuing steps
				// are skipped. For example, tpi 2 must hold each note for 3 steps.
				if((verlauf[i]<0) || ((i>0) && (verlauf[i-1]==verlauf[i]))) { continue; }
				int dauer = 1;
				while((i+dauer<verlauf.length) && (verlauf[i+dauer]==verlauf[i])) { dauer++; }
				assertEquals("tpi "+tpi+", Schritt "+i, tpi+1, dauer);
			}
		}
	}

	@Test
	public void spielendeZaehltWeiterUndBautAusloeschungenUndGuete() throws Exception
	{
		pausiere();
		try
		{
			// These values let the end phase advance one state per frame. State 3 has no Guete
			// yet, and state 4 builds it together with the Ausloeschung.
			sketch.SCHLUSSZAEHLER = 0;
			sketch.SCHLUSSZAEHLER2 = 1;
			sketch.SPIELENDE_INDIKATOR = 2;
			einBild();
			assertEquals(3, sketch.SPIELENDE_INDIKATOR);
			assertNull(sketch.guete);
			einBild();
			assertEquals(4, sketch.SPIELENDE_INDIKATOR);
			assertNotNull(sketch.guete);
			assertEquals(9, sketch.ausloeschung.drei.length);
			for(WellenfeldCarrom235.Dreieck dreieck : sketch.ausloeschung.drei) { assertTrue(dreieck.spotxyr.length>0); }
		}
		finally
		{
			// Back to the game, so that the other tests see no kicks of the end phase.
			sketch.guete = null;
			sketch.ausloeschung = null;
			sketch.ZEIGE_LOESCH = false;
			sketch.SPIELENDE_INDIKATOR = 0;
			sketch.loop();
		}
	}

	@Test
	public void gueteNimmtDenGrundwertAusAllenUnpassendenScheiben()
	{
		// Made as draw makes them in state 4; only the rating thread is left out, so that the
		// test runs the passes itself.
		WellenfeldCarrom235.Guete guete = sketch.new Guete(sketch.partikel,sketch.new Ausloeschung())
		{
			@Override
			public void run() { }
		};
		guete.bewertung();
		guete.bewertung();
		for(int i = 0; i<18; i++)
		{
			assertTrue("DISSO["+i+"]="+guete.DISSO[i], Double.isFinite(guete.DISSO[i]));
			assertTrue("DISSOanfang["+i+"]="+guete.DISSOanfang[i], guete.DISSOanfang[i]>0);
		}
	}
}
