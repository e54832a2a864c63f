package info.belrevel.WellenfeldCarrom235;

import java.util.ArrayList;
import java.util.Random;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Processing sketch: settings() asks for full screen, setup() reads parameter.txt and builds all
 * objects in a fixed order, and draw() advances and paints one frame; the inner classes read the
 * sketch's fields directly.
 */
public class WellenfeldCarrom235 extends PApplet {

	/**
	 * Scores shots away from the draw thread. The constructor starts a thread running run() at
	 * once; setup() creates one instance.
	 */
	public class AUSW implements Runnable
	{
		public AUSW()
		{
			Thread thread = new Thread(this); thread.start();
		}
		/**
		 * Counts evaluations for the log line only.
		 */
		int anzahlEvaluationen = 0;
	  /**
	   * Scores the pieces in KOLLISIONEN. A hit counts only when at least two pieces touched, all
	   * of them belong to the player on turn, and every pair fits harmonically by kep.passt. On
	   * success the hit pieces become KORONA and the mover's score grows.
	   */
	  public void AUSWERTEN()
	  {
	    // KOLLISIONEN IST ÖFFENTLICHE VARIABLE
	    println("AUSWERTUNG Nr."+anzahlEvaluationen++ +" Anz.Kol.:"+KOLLISIONEN.size()+" Nummern:");
	    // Logs the NR of each recorded contact before any entry is removed.
	    for (int i = 0; i<KOLLISIONEN.size(); i++) { print(KOLLISIONEN.get(i).NR+" "); }
	    println();

	    // aktualisiereF adds a piece only if its NR is not yet listed, and the queen (index 18) is
	    // the only piece whose type is neither 0 nor 1, so at most one entry is removed here.
	    // Taking it out lets the harmonic checks below see only pieces 0 to 17, which have
	    // harmonics, while queen keeps the fact for the doubled score. The break also stops the
	    // loop from going on with indices shifted by the removal.
	    boolean queen = false;
	    for (int i = 0; i<KOLLISIONEN.size(); i++)
	    {
	      if((xytyp[KOLLISIONEN.get(i).NR][2] == 0)||(xytyp[KOLLISIONEN.get(i).NR][2] == 1)) { }
	      else
	      {
	        KOLLISIONEN.remove(i); queen = true;
	        break;
	      }
	    }
	    // Two ordinary pieces must remain after the queen is taken out: a single piece, or the
	    // queen touching just one piece, scores nothing and leaves KORONA empty.
	    if (KOLLISIONEN.size()>=2)
	    {
	      // BIS HIER IST EINE ERSTE SIEBUNG GEGEN FEHLKOLLISIONEN
	      if (WEISS_IST_DRAN) { for (int i = 0; i<KOLLISIONEN.size(); i++) { if(xytyp[KOLLISIONEN.get(i).NR][2] == 0) {  return; } } }
	      if (!WEISS_IST_DRAN) { for (int i = 0; i<KOLLISIONEN.size(); i++) { if(xytyp[KOLLISIONEN.get(i).NR][2] == 1) {  return; } } }
	      
	      boolean passen_zusammen = true;
	      // Every pair must fit, looked up by NR % 9, the harmonic index shared by piece i and
	      // piece i+9. Example: pieces 9 and 12 map to harmonics 5 and 9, for which KEP finds no
	      // ratio, so a hit of those two returns here; pieces 9, 13 and 15 (harmonics 5, 10, 15)
	      // fit pairwise as 1:2, 1:3 and 2:3.
	      for (int a = 0; a<KOLLISIONEN.size()-1; a++)
	      {
	        for (int b = a+1; b<KOLLISIONEN.size(); b++)
	        {
	          if(kep.passt[KOLLISIONEN.get(a).NR % 9][KOLLISIONEN.get(b).NR % 9] == false) { passen_zusammen = false; return; }
	        }
	      }
	      if(passen_zusammen)
	      {
	        print("    ERFOLG!");
	        // Also read by draw() to turn the queen's centre green.
	        QUEEN_BETEILIGT = queen;
	        if(QUEEN_BETEILIGT) { print(" Q! "); }
	        // mouseReleased emptied KORONA before this evaluation began, so afterwards it holds
	        // exactly this hit's pieces and its size is the number of pieces scored.
	        for (int i = 0; i<KOLLISIONEN.size(); i++) { KORONA.add(KOLLISIONEN.get(i)); } // KORONA SIND DIE NEU ERHALTENEN PUNKTE
	        // DIE PLANETEN, DIE AN DER KOLLISION BETEILIGT WAREN, WERDEN MARKIERT
	        for (int i = 0; i<KOLLISIONEN.size(); i++) 
	        { 
	          // The flag is kept per harmonic, so scoring piece 2 or piece 11 marks the same
	          // entry, and drawZehntelsekundenradien stops drawing that harmonic's circle.
	          int planetenNummer = KOLLISIONEN.get(i).NR; 
	          PLANET_WAR_AN_KOLLISION_BETEILIGT[planetenNummer%9] = true; 
	        }
	        // FALLS ALLE PLANETEN AN KOLLISIONEN BETEILIGT WAREN, HAT EINE PHASE DES SPIELENDES BEGONNEN
	        boolean alle_planeten_erwischt = true;
	        // Any harmonic not yet marked keeps the game in normal play.
	        for(int i = 0; i<PLANET_WAR_AN_KOLLISION_BETEILIGT.length; i++)
	        { if((PLANET_WAR_AN_KOLLISION_BETEILIGT[i]==false)) { alle_planeten_erwischt = false; break;  } } 
	        if((alle_planeten_erwischt))
	        {
	          // Moves only from 0 to 1, so a later phase is never set back.
	          if(SPIELENDE_INDIKATOR==0) { SPIELENDE_INDIKATOR = 1; }
	        }
	        // PUNKTE GUTSCHREIBEN:
	        if(WEISS_IST_DRAN) 
	        { 
	          // Worked example: white hits pieces 9, 13 and 15 together with the queen, so KORONA
	          // holds three pieces and white gains 6; without the queen it gains 3. A queen hit
	          // while all harmonics are marked, including marks set just above in this same call,
	          // starts end phase 2.
	          if(QUEEN_BETEILIGT) 
	          { PUNKTE_WEISS += 2*KORONA.size(); if(SPIELENDE_INDIKATOR==1) { SPIELENDE_INDIKATOR = 2; } } 
	          else { PUNKTE_WEISS += KORONA.size(); } 
	        }
	        else { 
	          if(QUEEN_BETEILIGT) 
	          { PUNKTE_SCHWARZ += 2*KORONA.size(); if(SPIELENDE_INDIKATOR==1) { SPIELENDE_INDIKATOR = 2; } } 
	          else { PUNKTE_SCHWARZ += KORONA.size(); } 
	        }
	        print(" WEISS:"+PUNKTE_WEISS+" SCHWARZ:"+PUNKTE_SCHWARZ+" kor="+KORONA.size());
	        // One MIDI note per scored piece, taken from the value each Partikel computed from its
	        // overtone and 39 Hz.
	        int[] midi_array = new int[KORONA.size()];
	        for(int i = 0; i<KORONA.size(); i++) { midi_array[i] = KORONA.get(i).MIDI; }
	        KLANGMERKER.add(midi_array); // KLANG DER NEUEN PUNKTE MERKEN
	        // PLANETEN DER KOLLISION AN DIE KLANGSTEUERUNG GEBEN:
					println();
					// The queen was removed earlier, so every number sent is 0 to 8; Minimal
					// queues it and builds a pattern for that harmonic on its own thread.
					if(KOLLISIONEN.size()>0)
					{
						for(int i = 0; i<KOLLISIONEN.size(); i++)
						{
							int planetenNummer = KOLLISIONEN.get(i).NR;
							planetenNummer = planetenNummer%9;
							minimal.addNR(planetenNummer);
						}
					}
	      }
	    }
	  }
	  @Override
	  public void run()
	  {
	  	// Polls the flag every 100 ms for the life of the program.
	  	while(true)
	  	{
	  		try { Thread.sleep(100); } catch(Exception ex) { }
		  	if(BEGINNE_AUSWERTUNG)
		  	{
		    	// The extra half second lets the pushed piece keep moving and touching others;
		    	// contacts recorded up to the clear below count for this shot, those after it for
		    	// the next one.
		    	try { Thread.sleep(500); } catch(Exception ex) { }
		    	// The draw thread records contacts and draws KORONA meanwhile, so both lists are
		    	// held until the shot is scored and KOLLISIONEN is cleared.
		    	synchronized(KOLLISIONEN) {
		    	synchronized(KORONA) { AUSWERTEN(); }
		    	KOLLISIONEN.clear(); }
		    	// The turn passes after every evaluation, scored or not. Clearing SCHUSS_OK and
		    	// GESCHOSSEN means the next release counts only after a new drag on one of the new
		    	// mover's pieces.
		    	WEISS_IST_DRAN = !WEISS_IST_DRAN;
		    	SCHUSS_OK = false; GESCHOSSEN = false;
		    	// Only now may mouseReleased start the next evaluation: a release during the
		    	// scoring counts no second time.
		    	BEGINNE_AUSWERTUNG = false;
		  	}
	  	}
	  }
	}

	// AUSLÖSCHUNGSSPOTS FÜR JEDE DER NEUN HARMONISCHEN
	public class Ausloeschung
	{
  		/**
  		 * Replaced in the constructor by a value derived from the screen.
  		 */
  		float aufloesung = 100; // Längeneinheiten
  		float VSCHALL = 343;
  		/**
  		 * The same nine harmonic numbers as KEP and OBER, so index i here matches harmonic index i
  		 * of the pieces.
  		 */
  		int[] harm = { 5, 6, 8, 9, 10, 12, 15, 16, 18 };
  		/**
  		 * Distance of the three sources from the centre, in wavelengths.
  		 */
  		int LAMBDA_FAKTOR = 200;
			public Dreieck[] drei;
			public float[][][] dreieck;
			public float[][][] spotxyr;
  		public Ausloeschung()
  		{

  			// With XSCALE = width/2/RMAX this gives aufloesung = width/5/XSCALE = 0.4·RMAX; e.g.
  			// width 1920 and RMAX 100 give XSCALE 9.6 and aufloesung 40. One spot unit thus spans
  			// 0.4·RMAX world units, and the spot box of ±5 units covers ±2·RMAX. XSCALE must
  			// already be set, which setup() does before draw() creates this object.
  			aufloesung = width/5f;
  			aufloesung = aufloesung/XSCALE;
				drei = new Dreieck[harm.length];
				dreieck = new float[harm.length][][];
				spotxyr = new float[harm.length][][];
  			for(int i = 0; i<dreieck.length; i++)
  			{
  				// Each harmonic gets its own Dreieck at GRUNDFREQUENZ times the harmonic number,
  				// e.g. 39·5 = 195 Hz; dreieck and spotxyr only alias that Dreieck's arrays.
  				drei[i] = new Dreieck(VSCHALL,aufloesung,GRUNDFREQUENZ*harm[i],LAMBDA_FAKTOR,i);
  				dreieck[i] = drei[i].xy;
  				spotxyr[i] = drei[i].spotxyr;
  			}
  		}
	}

	/**
	 * Dissonance meter for the end phase. The constructor starts a thread that calls bewertung()
	 * over and over; draw() reads DISSO and index_schlechtester from it to choose which partner
	 * particles get random kicks.
	 */
	public class Guete implements Runnable
	{
		/**
		 * One value per piece 0 to 17 (the queen has no harmonic); after the first measurement it
		 * is relative to that piece's first value.
		 */
		public double[] DISSO = new double[18];
		/**
		 * First measured value per piece, used later as divisor; anfang marks that it is set.
		 */
		double[] DISSOanfang = new double[18];
		boolean[] anfang = new boolean[18];
		/**
		 * Index of the piece with the largest DISSO, or -1 while no value is above 0.
		 */
		public int index_schlechtester = -1;
		Partikel[] partikel;
		Ausloeschung ausloeschung;
		public Guete(Partikel[] partikel,Ausloeschung ausloeschung)
		{
  		this.partikel = partikel;
  		this.ausloeschung = ausloeschung;
  		Thread thread = new Thread(this); thread.start();
		}

		/**
		 * For each piece i it places i's spot lattice at i's position and every unfitting piece's
		 * lattice at that piece's position, then counts spot pairs whose circles overlap. The
		 * count is divided by the number of comparisons and then by i's first value.
		 */
		public void bewertung()
		{
			for(int i = 0; i<18; i++) // PARTIKEL I IST NUN DIE BASIS
			{
				float xi = partikel[i].x;
				float yi = partikel[i].y;
				// Converts world coordinates to spot units the same way Dreieck.drawSpots does:
				// with RMAX 100, x = 40 becomes 1.0.
				float xipunkt = (xi/RMAX)*2.5f;
				float yipunkt = (yi/RMAX)*2.5f;
				float[][] sxyi = ausloeschung.drei[i%9].spotxyr;
				DISSO[i] = 0;
				// Until a first valid value exists the baseline is held at 0; once set it is never
				// reset.
				if(!anfang[i]) { DISSOanfang[i] = 0; } // nur anfang vergessen!
				int anz_i = 0; int anz_j = 0;
				for (int j = 0; j<18; j++)
				{
					if((i==j)) { continue; }
					// Pairs that fit harmonically count as free of dissonance and are skipped.
					// passt is false on its diagonal, so a piece and the other piece with the same
					// harmonic (i and i+9) are compared.
					if(kep.passt[i%9][j%9]) { continue; }
					float xj = partikel[j].x;
					float yj = partikel[j].y;
					float xjpunkt = (xj/RMAX)*2.5f;
					float yjpunkt = (yj/RMAX)*2.5f;
					float[][] sxyj = ausloeschung.drei[j%9].spotxyr;
					for(int a = 0; a<sxyi.length; a++)
					{
						float cix = xipunkt+sxyi[a][0];
						float ciy = yipunkt+sxyi[a][1];
						float cir = sxyi[a][2];
						for(int b = 0; b<sxyj.length; b++)
						{
							float cjx = sxyj[b][0]+xjpunkt;
							float cjy = sxyj[b][1]+yjpunkt;
							float cjr = sxyj[b][2];
							
							float abstand = sqrt((cix-cjx)*(cix-cjx)+(ciy-cjy)*(ciy-cjy));
							// Two spots overlap when their centre distance is below the sum of
							// their radii, each 0.125 wavelength by SPOTFAKTOR.
							if(abstand<(cir+cjr)) { DISSO[i] += 1; }
							// Over all unfitting partners, anz_j counts every spot pair compared
							// and anz_i the spots of i once per partner. With 3 and 4 spots and
							// one partner, anz_i = 3, anz_j = 12 and the divisor is 15.
							anz_j++;
						}
						anz_i++;
					}
				}
				// Without any unfitting partner both counts stay 0; DISSO[i] then stays 0 and no
				// baseline is taken.
				if( (anz_i>0) && (anz_j>0)) 
				{
					// Worked example: 6 overlaps over the divisor 15 give 0.4. The first such
					// value becomes the baseline and is left as it is; a later raw 0.6 is divided
					// by 0.4 and gives 1.5.
					DISSO[i] = DISSO[i]/(anz_j+anz_i);
					if(!anfang[i]) { DISSOanfang[i] = DISSO[i]; anfang[i] = true;  }
					else { DISSO[i] = DISSO[i]/DISSOanfang[i]; }
				}
			}
			// DANN ZUM SCHLUSS SUCHE DEN SCHLECHTESTEN!
			double lokal_max = 0;
			int lokaler_index = -1;
			for(int i = 0; i<DISSO.length; i++)
			{
				if(DISSO[i]>lokal_max) { lokal_max = DISSO[i]; lokaler_index  = i; }
			}
			index_schlechtester = lokaler_index;
		}

		@Override
		public void run()
		{
			while(true)
			{
				// Re-evaluates without end, with a 1 ms pause between passes.
				bewertung();
				try { Thread.sleep( 1 ); } catch( Exception e ) { }
			}
		}

	}

	/**
	 * One harmonic's geometry: three point sources on a triangle, a hexagonal lattice of spot
	 * circles spaced by its wavelength, and an image of the summed wave field.
	 */
	public class Dreieck
	{
  		/**
  		 * Harmonic index 0 to 8; it also chooses the spot colour.
  		 */
  		int NR;
  		float VSCHALL;
  		float frequenz;
  		float T;
  		float wellenlaenge;
  		float aufloesung; // Längeneinheiten
  		float feld_breite; // Eine Seite des Feldes 
  		float feld_tiefe;
  		float bild_breite;
  		float bild_tiefe;
  		PImage bild;

  		public float[][] xy; // die Schallquellen
			public float[][] spotxyr;
			

  		public Dreieck(float VSCHALL, float aufloesung, float frequenz, float LAMBDA_FAKTOR, int NR)
			{
				this.NR = NR;
    		this.VSCHALL = VSCHALL;
    		this.frequenz = frequenz;
    		// For 195 Hz and VSCHALL 343: T ≈ 5.13 ms and wellenlaenge ≈ 1.759 units.
    		T = 1.0f/frequenz;
    		wellenlaenge = T*VSCHALL;
    		this.aufloesung = aufloesung;
    		// Pixel half-width of the image: pixel offsets run from -feld_breite to feld_breite
    		// and map to ±4 field units after dividing by aufloesung, so the image is
    		// 2·feld_breite wide and tall.
    		feld_breite = 4*aufloesung;
    		feld_tiefe = 4*aufloesung;
    		bild_breite = feld_breite*2;
    		bild_tiefe = feld_breite*2;
    		bild = new PImage( (int) bild_breite, (int) bild_tiefe );
    		// DIE DREIECKSFORMATION TEILT 360GRAD DURCH 3: WINKEL = 30GRAD + n*360GRAD/3
    		float abstand = LAMBDA_FAKTOR*wellenlaenge;

    		// Sources sit at 30°, 150° and 270° on a circle of radius LAMBDA_FAKTOR·wellenlaenge
    		// (about 351.8 units at 195 Hz), an equilateral triangle around the origin.
    		float winkel = PI/6f;
    		float[] p1 = {cos(winkel),sin(winkel)};
    		winkel = winkel+TWO_PI/3f;
    		float[] p2 = {cos(winkel),sin(winkel)};
    		winkel = winkel+TWO_PI/3f;
    		float[] p3 = {cos(winkel),sin(winkel)};
    		xy = new float[3][2];
    		xy[0][0] = p1[0]*abstand; xy[0][1] = p1[1]*abstand;
    		xy[1][0] = p2[0]*abstand; xy[1][1] = p2[1]*abstand;
    		xy[2][0] = p3[0]*abstand; xy[2][1] = p3[1]*abstand;
    		// The lattice grows from a spot at the origin; every spot has radius
    		// SPOTFAKTOR·wellenlaenge, about 0.22 units at 195 Hz.
    		ArrayList<float[]> spots = new ArrayList<float[]>();
    		spots.add(new float[]{0,0,SPOTFAKTOR*wellenlaenge}); // FUEGT ERSTEN HINZU UND BERECHNET
    		bestimmeSpots(spots); // REKURSIV ALLE SPOTS AUS
    		// The list goes into an array whose rows are the list's own arrays; Ausloeschung and
    		// Guete read this array.
    		spotxyr = new float[spots.size()][3];
    		for(int i = 0; i<spots.size(); i++)
    		{
    			spotxyr[i] = spots.get(i);
    		}
			}

  		/**
  		 * Fills bild.pixels with a loudness map of the three sources: for each pixel it sums
  		 * |s1+s2+s3| over one period, where low sums mark cancellation, then scales all values to
  		 * 0..255.
  		 */
  		public void bestimmeAusloeschungen()
  		{
    		bild.updatePixels();
    		int[] pix = bild.pixels;
    		for(int y = -(int)feld_breite; y<(int)feld_breite; y++)
    		{
      			for(int x = -(int)feld_breite; x<(int)feld_breite; x++)
      			{
        			// Pixel offset to field units.
        			float xpos = x/aufloesung;
        			float ypos = y/aufloesung;
        			// Shifts the signed loop range to array indices: x = -feld_breite lands on
        			// column 0.
        			int py = (int)feld_breite+y;
        			int px = (int)feld_breite+x;
        			int pixind =  px + py*(int)bild_breite;
        			float tau_t = 0.1f*T;
        			// Distance to each source, turned into a travel delay below by dividing by
        			// VSCHALL.
        			float ta1 = sqrt((xy[0][0]-xpos)*(xy[0][0]-xpos)+(xy[0][1]-ypos)*(xy[0][1]-ypos));
        			float ta2 = sqrt((xy[1][0]-xpos)*(xy[1][0]-xpos)+(xy[1][1]-ypos)*(xy[1][1]-ypos));
        			float ta3 = sqrt((xy[2][0]-xpos)*(xy[2][0]-xpos)+(xy[2][1]-ypos)*(xy[2][1]-ypos));
        			ta1 = ta1/VSCHALL;
        			ta2 = ta2/VSCHALL;
        			ta3 = ta3/VSCHALL;
        			float SUM = 0;
        			// About ten samples per period, each adding at most 30, so a fully loud pixel
        			// sums to roughly 300.
        			for(float t = 0; t<T; t+=tau_t)
        			{
          				float wert = sin(TWO_PI*frequenz*(t-ta1))+sin(TWO_PI*frequenz*(t-ta2))+sin(TWO_PI*frequenz*(t-ta3));
          				wert = abs(wert)*10.0f;
          				SUM += wert;
        			}
        			pix[pixind] = (int)SUM;
      			}
    		}
    		// Scales so the loudest pixel becomes 255; an all-zero image is left as is, which also
    		// keeps the division from seeing 0.
    		int maxpix = 0;
    		for(int i = 0; i<pix.length; i++) { if(pix[i]>maxpix) { maxpix = pix[i]; } }
    		if(maxpix>0)
    		{
      			for(int i = 0; i<pix.length; i++) { pix[i] = (pix[i]*255)/maxpix; }
    		}
  		}

  		/**
  		 * Depth-first flood fill of a hexagonal lattice, starting from the last spot in the list.
  		 */
  		public void bestimmeSpots(ArrayList<float[]> spots)
  		{
  			// Each new spot is appended before the recursive call, so the callee expands it;
  			// aktuell keeps the caller's spot, so its remaining directions are still tried after
  			// the call returns.
  			float[] aktuell = spots.get(spots.size()-1);
  			for(int i = 0; i<6; i++)
  			{
  				// Steps are two thirds of a wavelength in six directions 60° apart, about 1.17
  				// units at 195 Hz.
  				float winkel = TWO_PI*i/6f;
  				// Component 1 (y) moves by cos and component 0 (x) by sin.
  				float yneu = aktuell[1]+wellenlaenge*0.66667f*cos(winkel);
  				float xneu = aktuell[0]+wellenlaenge*0.66667f*sin(winkel);
  				// The ±5 box bounds the recursion; in world units it is ±2·RMAX.
  				if((xneu>-5)&&(xneu<5)&&(yneu>-5)&&(yneu<5))
  				{
  					// A spot is added only if none lies at the same place, so lattice points
  					// reached by different paths are stored once.
  					if(!warschon(xneu,yneu,spots))
  					{
  						spots.add(new float[]{xneu,yneu,SPOTFAKTOR*wellenlaenge});
  						bestimmeSpots(spots); // REKURSIV
  					}
  				}
  			}
  		}

  		/**
  		 * Linear scan over all spots; the tolerance of 0.0001 wavelength absorbs float error
  		 * between two paths to the same point.
  		 */
  		public boolean warschon(float x, float y, ArrayList<float[]> spots)
  		{
  			boolean ergebnis = false;
  			for(int i = 0; i<spots.size(); i++)
  			{
  				float[] ps = spots.get(i);
  				float abstand = sqrt((ps[0]-x)*(ps[0]-x)+(ps[1]-y)*(ps[1]-y));
  				if(abstand<wellenlaenge*0.0001f) { ergebnis = true; break; }
  			}
  			return ergebnis;
  		}

  		/**
  		 * The position arguments are not used; this draws the lattice around the origin.
  		 */
  		public void draw(float x, float y)
  		{
    		drawSpots();
  		}

  		public void drawSpots()
  		{
    		noStroke();
    		// Colour follows the low bits of NR, alpha 100.
    		fill(255*(NR%2),255*(NR%4),255*(NR%8),100);
    		for(int i = 0; i<spotxyr.length; i++)
    		{
    			ellipse(spotxyr[i][0]*aufloesung,spotxyr[i][1]*aufloesung,spotxyr[i][2]*aufloesung*2,spotxyr[i][2]*aufloesung*2);
    		}
  		}

  		public void drawSpots(float posx, float posy, boolean decke)
  		{
  			// Converts the piece position to spot units; multiplied back by aufloesung (0.4·RMAX)
  			// it gives the piece position again, so the lattice is centred on the piece.
  			float px = (posx/RMAX)*2.5f;
  			float py = (posy/RMAX)*2.5f;
    		noStroke();
    		// decke draws the complementary colour; draw() passes true for pieces 0 to 8 and false
    		// for 9 to 17.
    		if(decke) { fill(255-255*(NR%2),255-255*(NR%4),255-255*(NR%8),60); } else { fill(255*(NR%2),255*(NR%4),255*(NR%8),60); }
    		for(int i = 0; i<spotxyr.length; i++)
    		{
    			ellipse((spotxyr[i][0]+px)*aufloesung,(spotxyr[i][1]+py)*aufloesung,spotxyr[i][2]*aufloesung*2,spotxyr[i][2]*aufloesung*2);
    		}
  		}

	}

	/**
	 * Keeps up to nine 30-step note patterns, one slot per harmonic that has scored, and chooses
	 * each new pattern to be as far as it can from the others by berechneQualitaet. The
	 * constructor converts the note tables to MIDI and starts a thread that serves WARTESCHLANGE,
	 * which addNR fills.
	 */
	public class Minimal implements Runnable
	{
		/**
		 * Queue of one-element arrays, each a harmonic index 0 to 8.
		 */
		ArrayList<int[]> WARTESCHLANGE = new ArrayList<int[]>();
		int nr_offset_pos = 38;
		int nr_offset_neg = 47;
		int MAXANZ = 9;
		/**
		 * ZUSTAND[slot] = {planet, type, variant} and VERLAUF[slot] is that slot's pattern; null
		 * marks an unused slot.
		 */
		int[][] ZUSTAND = new int[MAXANZ][];
		int[][] VERLAUF = new int[MAXANZ][];
		int INDEX = 0; // FÜR RINGAUSWAHL
		int ANZAHL = 0; // WIE VIELE TATSÄCHLICH BELEGT
		/**
		 * Base frequency in Hz, the same 39 Hz used by KEP and Partikel.
		 */
		int grundfrequenz = 39;
		int harmonische[] = { 5, 6, 8, 9, 10, 12, 15, 16, 18 };
		/**
		 * Overwritten in the constructor by MIDI numbers.
		 */
		int midi_harmonische[] = { 5, 6, 8, 9, 10, 12, 15, 16, 18 };
		/**
		 * Per harmonic index one or two variants, each a pair of multipliers of 39 Hz. For index
		 * 0: 39·15 = 585 Hz and 39·3 = 117 Hz, which round to MIDI 74 and 46.
		 */
		int[][][] wechselnoten = new int[][][]{{{15,3}},{{12,4}},{{12,6},{20,5}},{{18,6}},{{30,6}},{{24,8},{15,10}},
		{{30,10},{45,9}},{{24,12},{40,10}},{{36,12}}};
		/**
		 * Per harmonic index and variant a fraction, read by setzeNeu.
		 */
		int[][][] vschallanteil = new int[][][]{{{2,3}},{{1,2}},{{1,3},{3,5}},{{1,2}},{{2,3}},{{1,2},{1,5}},{{1,2},{1,4}},{{1,3},{3,5}},{{1,2}}};
		int[][][] midiwechselnoten;
		double VSCHALL = 343.;
		/**
		 * Overwritten by setzeWechselnote with a value from TP.
		 */
		double TPULS = 1/4.; // SEKUNDE
		double[] TP;
		double ACHTELSTRECKE = (VSCHALL*TPULS);
		double STARTDISTANZ = 40.;
		/**
		 * Angular speed per harmonic index, used by zeitschritt.
		 */
		double UMLAUFWINKELV_RAD_PRO_SEKUNDE[] = {			
						0.11635528346628864,
						0.1308996938995747,
						0.13962634015954636,
						0.17453292519943295,
						0.20943951023931953,
						0.23271056693257727,
						0.2617993877991494,
						0.3490658503988659,
						0.41887902047863906,
					};
		/**
		 * Nine start angles 40° apart.
		 */
		double[] PHI = new double[]{0.0,0.6981317007977318,1.3962634015954636,2.0943951023931953,2.792526803190927,
																3.490658503988659,4.1887902047863905,4.886921905584122,5.585053606381854};
		int[] dauern = new int[]{2,3,4,6,8};
		double STAMMPOS[][];
		double UMLAUFRADIUS = 200.; // METER
		double DT = 1/30f;

		public Minimal()
		{
			// Nine points on a circle of radius 200 at the angles in PHI.
			STAMMPOS = new double[][]{{UMLAUFRADIUS*Math.cos(PHI[0]),UMLAUFRADIUS*Math.sin(PHI[0])},
																{UMLAUFRADIUS*Math.cos(PHI[1]),UMLAUFRADIUS*Math.sin(PHI[1])},
																{UMLAUFRADIUS*Math.cos(PHI[2]),UMLAUFRADIUS*Math.sin(PHI[2])},
																{UMLAUFRADIUS*Math.cos(PHI[3]),UMLAUFRADIUS*Math.sin(PHI[3])},
																{UMLAUFRADIUS*Math.cos(PHI[4]),UMLAUFRADIUS*Math.sin(PHI[4])},
																{UMLAUFRADIUS*Math.cos(PHI[5]),UMLAUFRADIUS*Math.sin(PHI[5])},
																{UMLAUFRADIUS*Math.cos(PHI[6]),UMLAUFRADIUS*Math.sin(PHI[6])},
																{UMLAUFRADIUS*Math.cos(PHI[7]),UMLAUFRADIUS*Math.sin(PHI[7])},
																{UMLAUFRADIUS*Math.cos(PHI[8]),UMLAUFRADIUS*Math.sin(PHI[8])}};
			// Three durations; their index also chooses the stretch factor in setzeVerlauf.
			TP = new double[]{1/4.,1/2.,3/4.};
			ACHTELSTRECKE = (VSCHALL*TPULS); 

			// Same shape as wechselnoten, holding MIDI numbers rounded from 39 Hz times each
			// multiplier.
			midiwechselnoten = new int[wechselnoten.length][][];
			for(int a = 0; a<wechselnoten.length; a++)
			{
				midiwechselnoten[a] = new int[wechselnoten[a].length][];
				for(int b = 0; b<wechselnoten[a].length; b++)
				{
					midiwechselnoten[a][b] = new int[wechselnoten[a][b].length];
					for(int c = 0; c<wechselnoten[a][b].length; c++)
					{
						midiwechselnoten[a][b][c] = (int)(Math.round(umr.frequency2Midi(grundfrequenz*wechselnoten[a][b][c])));
					}
				}
			}

			// BERECHNE MIDI AUS ECHTEN OBERTONZAHL:
			for(int a = 0; a<harmonische.length; a++)
			{
				// e.g. harmonic 5: 195 Hz gives 54.9, rounded to 55.
				midi_harmonische[a] = (int)(Math.round(umr.frequency2Midi(grundfrequenz*harmonische[a])));
			}

			// GIB ALLE ZUR CHECK AUS
			for(int i = 0; i<harmonische.length; i++)
			{
				// Logs the exact cents so the rounding can be checked.
				println("Nr."+i+": h="+harmonische[i]+" MIDICENT="+umr.frequency2Midicent(grundfrequenz*harmonische[i]));
			}

			// The thread starts last, after all tables exist.
			Thread thread = new Thread(this);
			thread.start();

		}

		/**
		 * Called from the AUSW thread. WARTESCHLANGE is a plain ArrayList shared with run(), so
		 * both change it only under its lock.
		 */
		public void addNR(int nr)
		{
			synchronized(WARTESCHLANGE) { WARTESCHLANGE.add(new int[]{nr}); }
		}

		@Override
		public void run()
		{

			while(true)
			{
				// The head is read and processed first and removed afterwards under the lock, so
				// an addNR call during the long search only appends behind it.
				if(WARTESCHLANGE.size()>0)
				{
					int nr = WARTESCHLANGE.get(0)[0];
					setzeWechselnote(nr);
					synchronized(WARTESCHLANGE) { WARTESCHLANGE.remove(0); }
				}
				try { Thread.sleep(1); } catch(Exception ex) { }
			}
		}

		public void setzeNeu(int planet, int typ, int variante)
		{
			variante = variante%vschallanteil[planet].length;
			float xm = (float)UMLAUFRADIUS;
			float xs1 = cos(TWO_PI*(planet+0f)/9f); float ys1 = sin(TWO_PI*(planet+0f)/9f);
			float xs2 = cos(TWO_PI*(planet+0.23f)/9f); float ys2 = sin(TWO_PI*(planet+0.23f)/9f);
			float xs3 = cos(TWO_PI*(planet+-0.23f)/9f); float ys3 = sin(TWO_PI*(planet+-0.23f)/9f);
			float abstand_entfernung = xm-(float)VSCHALL*(float)vschallanteil[planet][variante][0]/(float)vschallanteil[planet][variante][1]*(float)TPULS;
		}

		/**
		 * Fills verlauf with a repeating cell of note1 and note2 (the chosen variant's notes),
		 * note3 (the harmonic's own note) and -1 for a rest. typ picks the order within the cell;
		 * tpi stretches it so each step is played once (0), twice (1) or three times (otherwise).
		 * A typ outside 0..15 leaves the buffer unchanged. When the buffer length is not a
		 * multiple of the cell, the last cell is cut off.
		 */
		public void setzeVerlauf(int[] verlauf, int planet, int typ, int variante, int tpi)
		{
			// Planets with one variant always use variant 0; planet must be 0 to 8.
			variante = variante%vschallanteil[planet].length;
			int note1 = midiwechselnoten[planet][variante][0];
			int note2 = midiwechselnoten[planet][variante][1];
			int note3 = midi_harmonische[planet%9];
			switch(typ)
			{
				// Types 0 to 2 rotate a three-step cell of two notes and one rest. Example: type 0
				// with tpi 1 gives n1 n1 n2 n2 r r, repeated five times in 30 steps.
				case 0:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%3)==0) { verlauf[i] = note1; }
						if((i%3)==1) { verlauf[i] = note2; }
						if((i%3)==2) { verlauf[i] = -1; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%6)==0) { verlauf[i] = note1; }
						if((i%6)==1) { verlauf[i] = note1; }
						if((i%6)==2) { verlauf[i] = note2; }
						if((i%6)==3) { verlauf[i] = note2; }
						if((i%6)==4) { verlauf[i] = -1; }
						if((i%6)==5) { verlauf[i] = -1; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%9)==0) { verlauf[i] = note1; }
						if((i%9)==1) { verlauf[i] = note1; }
						if((i%9)==2) { verlauf[i] = note1; }
						if((i%9)==3) { verlauf[i] = note2; }
						if((i%9)==4) { verlauf[i] = note2; }
						if((i%9)==5) { verlauf[i] = note2; }
						if((i%9)==6) { verlauf[i] = -1; }
						if((i%9)==7) { verlauf[i] = -1; }
						if((i%9)==8) { verlauf[i] = -1; }
					}
				}
				break;
				case 1:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%3)==0) { verlauf[i] = note1; }
						if((i%3)==1) { verlauf[i] = -1; }
						if((i%3)==2) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%6)==0) { verlauf[i] = note1; }
						if((i%6)==1) { verlauf[i] = note1; }
						if((i%6)==2) { verlauf[i] = -1; }
						if((i%6)==3) { verlauf[i] = -1; }
						if((i%6)==4) { verlauf[i] = note2; }
						if((i%6)==5) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%9)==0) { verlauf[i] = note1; }
						if((i%9)==1) { verlauf[i] = note1; }
						if((i%9)==2) { verlauf[i] = note1; }
						if((i%9)==3) { verlauf[i] = -1; }
						if((i%9)==4) { verlauf[i] = -1; }
						if((i%9)==5) { verlauf[i] = -1; }
						if((i%9)==6) { verlauf[i] = note2; }
						if((i%9)==7) { verlauf[i] = note2; }
						if((i%9)==8) { verlauf[i] = note2; }
					}
				}
				break;
				case 2:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%3)==0) { verlauf[i] = -1; }
						if((i%3)==1) { verlauf[i] = note1; }
						if((i%3)==2) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%6)==0) { verlauf[i] = -1; }
						if((i%6)==1) { verlauf[i] = -1; }
						if((i%6)==2) { verlauf[i] = note1; }
						if((i%6)==3) { verlauf[i] = note1; }
						if((i%6)==4) { verlauf[i] = note2; }
						if((i%6)==5) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%9)==0) { verlauf[i] = -1; }
						if((i%9)==1) { verlauf[i] = -1; }
						if((i%9)==2) { verlauf[i] = -1; }
						if((i%9)==3) { verlauf[i] = note1; }
						if((i%9)==4) { verlauf[i] = note1; }
						if((i%9)==5) { verlauf[i] = note1; }
						if((i%9)==6) { verlauf[i] = note2; }
						if((i%9)==7) { verlauf[i] = note2; }
						if((i%9)==8) { verlauf[i] = note2; }
					}
				}
				break;
				// Types 3 to 5 rotate a four-step cell of two notes and two rests; with tpi 1 the
				// eight-step cell fits 30 steps three times and the fourth is cut after six.
				case 3:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%4)==0) { verlauf[i] = note1; }
						if((i%4)==1) { verlauf[i] = note2; }
						if((i%4)==2) { verlauf[i] = -1; }
						if((i%4)==3) { verlauf[i] = -1; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%8)==0) { verlauf[i] = note1; }
						if((i%8)==1) { verlauf[i] = note1; }
						if((i%8)==2) { verlauf[i] = note2; }
						if((i%8)==3) { verlauf[i] = note2; }
						if((i%8)==4) { verlauf[i] = -1; }
						if((i%8)==5) { verlauf[i] = -1; }
						if((i%8)==6) { verlauf[i] = -1; }
						if((i%8)==7) { verlauf[i] = -1; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%12)==0) { verlauf[i] = note1; }
						if((i%12)==1) { verlauf[i] = note1; }
						if((i%12)==2) { verlauf[i] = note1; }
						if((i%12)==3) { verlauf[i] = note2; }
						if((i%12)==4) { verlauf[i] = note2; }
						if((i%12)==5) { verlauf[i] = note2; }
						if((i%12)==6) { verlauf[i] = -1; }
						if((i%12)==7) { verlauf[i] = -1; }
						if((i%12)==8) { verlauf[i] = -1; }
						if((i%12)==9) { verlauf[i] = -1; }
						if((i%12)==10) { verlauf[i] = -1; }
						if((i%12)==11) { verlauf[i] = -1; }
					}
				}
				break;
				case 4:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%4)==0) { verlauf[i] = note1; }
						if((i%4)==1) { verlauf[i] = -1; }
						if((i%4)==2) { verlauf[i] = -1; }
						if((i%4)==3) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%8)==0) { verlauf[i] = note1; }
						if((i%8)==1) { verlauf[i] = note1; }
						if((i%8)==2) { verlauf[i] = -1; }
						if((i%8)==3) { verlauf[i] = -1; }
						if((i%8)==4) { verlauf[i] = -1; }
						if((i%8)==5) { verlauf[i] = -1; }
						if((i%8)==6) { verlauf[i] = note2; }
						if((i%8)==7) { verlauf[i] = note2; }
					}
				} 
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%12)==0) { verlauf[i] = note1; }
						if((i%12)==1) { verlauf[i] = note1; }
						if((i%12)==2) { verlauf[i] = note1; }
						if((i%12)==3) { verlauf[i] = -1; }
						if((i%12)==4) { verlauf[i] = -1; }
						if((i%12)==5) { verlauf[i] = -1; }
						if((i%12)==6) { verlauf[i] = -1; }
						if((i%12)==7) { verlauf[i] = -1; }
						if((i%12)==8) { verlauf[i] = -1; }
						if((i%12)==9) { verlauf[i] = note2; }
						if((i%12)==10) { verlauf[i] = note2; }
						if((i%12)==11) { verlauf[i] = note2; }
					}
				} 
				break;
				case 5:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%4)==0) { verlauf[i] = -1; }
						if((i%4)==1) { verlauf[i] = -1; }
						if((i%4)==2) { verlauf[i] = note1; }
						if((i%4)==3) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%8)==0) { verlauf[i] = -1; }
						if((i%8)==1) { verlauf[i] = -1; }
						if((i%8)==2) { verlauf[i] = -1; }
						if((i%8)==3) { verlauf[i] = -1; }
						if((i%8)==4) { verlauf[i] = note1; }
						if((i%8)==5) { verlauf[i] = note1; }
						if((i%8)==6) { verlauf[i] = note2; }
						if((i%8)==7) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%12)==0) { verlauf[i] = -1; }
						if((i%12)==1) { verlauf[i] = -1; }
						if((i%12)==2) { verlauf[i] = -1; }
						if((i%12)==3) { verlauf[i] = -1; }
						if((i%12)==4) { verlauf[i] = -1; }
						if((i%12)==5) { verlauf[i] = -1; }
						if((i%12)==6) { verlauf[i] = note1; }
						if((i%12)==7) { verlauf[i] = note1; }
						if((i%12)==8) { verlauf[i] = note1; }
						if((i%12)==9) { verlauf[i] = note2; }
						if((i%12)==10) { verlauf[i] = note2; }
						if((i%12)==11) { verlauf[i] = note2; }
					}
				}
				break;
				// Types 6 to 8 are three orders of the three notes, with no rests.
				case 6:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%3)==0) { verlauf[i] = note1; }
						if((i%3)==1) { verlauf[i] = note2; }
						if((i%3)==2) { verlauf[i] = note3; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%6)==0) { verlauf[i] = note1; }
						if((i%6)==1) { verlauf[i] = note1; }
						if((i%6)==2) { verlauf[i] = note2; }
						if((i%6)==3) { verlauf[i] = note2; }
						if((i%6)==4) { verlauf[i] = note3; }
						if((i%6)==5) { verlauf[i] = note3; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%9)==0) { verlauf[i] = note1; }
						if((i%9)==1) { verlauf[i] = note1; }
						if((i%9)==2) { verlauf[i] = note1; }
						if((i%9)==3) { verlauf[i] = note2; }
						if((i%9)==4) { verlauf[i] = note2; }
						if((i%9)==5) { verlauf[i] = note2; }
						if((i%9)==6) { verlauf[i] = note3; }
						if((i%9)==7) { verlauf[i] = note3; }
						if((i%9)==8) { verlauf[i] = note3; }
					}
				}
				break;
				case 7:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%3)==0) { verlauf[i] = note1; }
						if((i%3)==1) { verlauf[i] = note3; }
						if((i%3)==2) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%6)==0) { verlauf[i] = note1; }
						if((i%6)==1) { verlauf[i] = note1; }
						if((i%6)==2) { verlauf[i] = note3; }
						if((i%6)==3) { verlauf[i] = note3; }
						if((i%6)==4) { verlauf[i] = note2; }
						if((i%6)==5) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%9)==0) { verlauf[i] = note1; }
						if((i%9)==1) { verlauf[i] = note1; }
						if((i%9)==2) { verlauf[i] = note1; }
						if((i%9)==3) { verlauf[i] = note3; }
						if((i%9)==4) { verlauf[i] = note3; }
						if((i%9)==5) { verlauf[i] = note3; }
						if((i%9)==6) { verlauf[i] = note2; }
						if((i%9)==7) { verlauf[i] = note2; }
						if((i%9)==8) { verlauf[i] = note2; }
					}
				}
				break;
				case 8:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++) 
					{
						if((i%3)==0) { verlauf[i] = note3; }
						if((i%3)==1) { verlauf[i] = note1; }
						if((i%3)==2) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++) 
					{
						if((i%6)==0) { verlauf[i] = note3; }
						if((i%6)==1) { verlauf[i] = note3; }
						if((i%6)==2) { verlauf[i] = note1; }
						if((i%6)==3) { verlauf[i] = note1; }
						if((i%6)==4) { verlauf[i] = note2; }
						if((i%6)==5) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++) 
					{
						if((i%9)==0) { verlauf[i] = note3; }
						if((i%9)==1) { verlauf[i] = note3; }
						if((i%9)==2) { verlauf[i] = note3; }
						if((i%9)==3) { verlauf[i] = note1; }
						if((i%9)==4) { verlauf[i] = note1; }
						if((i%9)==5) { verlauf[i] = note1; }
						if((i%9)==6) { verlauf[i] = note2; }
						if((i%9)==7) { verlauf[i] = note2; }
						if((i%9)==8) { verlauf[i] = note2; }
					}
				}
				break;
				// Types 9 to 11 rotate a four-step cell in which note3 takes two steps.
				case 9:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%4)==0) { verlauf[i] = note1; }
						if((i%4)==1) { verlauf[i] = note2; }
						if((i%4)==2) { verlauf[i] = note3; }
						if((i%4)==3) { verlauf[i] = note3; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%8)==0) { verlauf[i] = note1; }
						if((i%8)==1) { verlauf[i] = note1; }
						if((i%8)==2) { verlauf[i] = note2; }
						if((i%8)==3) { verlauf[i] = note2; }
						if((i%8)==4) { verlauf[i] = note3; }
						if((i%8)==5) { verlauf[i] = note3; }
						if((i%8)==6) { verlauf[i] = note3; }
						if((i%8)==7) { verlauf[i] = note3; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%12)==0) { verlauf[i] = note1; }
						if((i%12)==1) { verlauf[i] = note1; }
						if((i%12)==2) { verlauf[i] = note1; }
						if((i%12)==3) { verlauf[i] = note2; }
						if((i%12)==4) { verlauf[i] = note2; }
						if((i%12)==5) { verlauf[i] = note2; }
						if((i%12)==6) { verlauf[i] = note3; }
						if((i%12)==7) { verlauf[i] = note3; }
						if((i%12)==8) { verlauf[i] = note3; }
						if((i%12)==9) { verlauf[i] = note3; }
						if((i%12)==10) { verlauf[i] = note3; }
						if((i%12)==11) { verlauf[i] = note3; }
					}
				}
				break;
				case 10:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%4)==0) { verlauf[i] = note1; }
						if((i%4)==1) { verlauf[i] = note3; }
						if((i%4)==2) { verlauf[i] = note3; }
						if((i%4)==3) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++) 
					{
						if((i%8)==0) { verlauf[i] = note1; }
						if((i%8)==1) { verlauf[i] = note1; }
						if((i%8)==2) { verlauf[i] = note3; }
						if((i%8)==3) { verlauf[i] = note3; }
						if((i%8)==4) { verlauf[i] = note3; }
						if((i%8)==5) { verlauf[i] = note3; }
						if((i%8)==6) { verlauf[i] = note2; }
						if((i%8)==7) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++) 
					{
						if((i%12)==0) { verlauf[i] = note1; }
						if((i%12)==1) { verlauf[i] = note1; }
						if((i%12)==2) { verlauf[i] = note1; }
						if((i%12)==3) { verlauf[i] = note3; }
						if((i%12)==4) { verlauf[i] = note3; }
						if((i%12)==5) { verlauf[i] = note3; }
						if((i%12)==6) { verlauf[i] = note3; }
						if((i%12)==7) { verlauf[i] = note3; }
						if((i%12)==8) { verlauf[i] = note3; }
						if((i%12)==9) { verlauf[i] = note2; }
						if((i%12)==10) { verlauf[i] = note2; }
						if((i%12)==11) { verlauf[i] = note2; }
					}
				}
				break;
				case 11:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%4)==0) { verlauf[i] = note3; }
						if((i%4)==1) { verlauf[i] = note3; }
						if((i%4)==2) { verlauf[i] = note1; }
						if((i%4)==3) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%8)==0) { verlauf[i] = note3; }
						if((i%8)==1) { verlauf[i] = note3; }
						if((i%8)==2) { verlauf[i] = note3; }
						if((i%8)==3) { verlauf[i] = note3; }
						if((i%8)==4) { verlauf[i] = note1; }
						if((i%8)==5) { verlauf[i] = note1; }
						if((i%8)==6) { verlauf[i] = note2; }
						if((i%8)==7) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%12)==0) { verlauf[i] = note3; }
						if((i%12)==1) { verlauf[i] = note3; }
						if((i%12)==2) { verlauf[i] = note3; }
						if((i%12)==3) { verlauf[i] = note3; }
						if((i%12)==4) { verlauf[i] = note3; }
						if((i%12)==5) { verlauf[i] = note3; }
						if((i%12)==6) { verlauf[i] = note1; }
						if((i%12)==7) { verlauf[i] = note1; }
						if((i%12)==8) { verlauf[i] = note1; }
						if((i%12)==9) { verlauf[i] = note2; }
						if((i%12)==10) { verlauf[i] = note2; }
						if((i%12)==11) { verlauf[i] = note2; }
					}
				}
				break;
				// Types 12 to 14 use a five-step cell of two notes and three rests, the sparsest
				// patterns; with tpi 2 the cell has 15 steps and fits 30 exactly twice.
				case 12:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%5)==0) { verlauf[i] = note1; }
						if((i%5)==1) { verlauf[i] = note2; }
						if((i%5)==2) { verlauf[i] = -1; }
						if((i%5)==3) { verlauf[i] = -1; }
						if((i%5)==4) { verlauf[i] = -1; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%10)==0) { verlauf[i] = note1; }
						if((i%10)==1) { verlauf[i] = note1; }
						if((i%10)==2) { verlauf[i] = note2; }
						if((i%10)==3) { verlauf[i] = note2; }
						if((i%10)==4) { verlauf[i] = -1; }
						if((i%10)==5) { verlauf[i] = -1; }
						if((i%10)==6) { verlauf[i] = -1; }
						if((i%10)==7) { verlauf[i] = -1; }
						if((i%10)==8) { verlauf[i] = -1; }
						if((i%10)==9) { verlauf[i] = -1; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%15)==0) { verlauf[i] = note1; }
						if((i%15)==1) { verlauf[i] = note1; }
						if((i%15)==2) { verlauf[i] = note1; }
						if((i%15)==3) { verlauf[i] = note2; }
						if((i%15)==4) { verlauf[i] = note2; }
						if((i%15)==5) { verlauf[i] = note2; }
						if((i%15)==6) { verlauf[i] = -1; }
						if((i%15)==7) { verlauf[i] = -1; }
						if((i%15)==8) { verlauf[i] = -1; }
						if((i%15)==9) { verlauf[i] = -1; }
						if((i%15)==10) { verlauf[i] = -1; }
						if((i%15)==11) { verlauf[i] = -1; }
						if((i%15)==12) { verlauf[i] = -1; }
						if((i%15)==13) { verlauf[i] = -1; }
						if((i%15)==14) { verlauf[i] = -1; }
					}
				}
				break;
				case 13:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%5)==0) { verlauf[i] = note1; }
						if((i%5)==1) { verlauf[i] = -1; }
						if((i%5)==2) { verlauf[i] = -1; }
						if((i%5)==3) { verlauf[i] = -1; }
						if((i%5)==4) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%10)==0) { verlauf[i] = note1; }
						if((i%10)==1) { verlauf[i] = note1; }
						if((i%10)==2) { verlauf[i] = -1; }
						if((i%10)==3) { verlauf[i] = -1; }
						if((i%10)==4) { verlauf[i] = -1; }
						if((i%10)==5) { verlauf[i] = -1; }
						if((i%10)==6) { verlauf[i] = -1; }
						if((i%10)==7) { verlauf[i] = -1; }
						if((i%10)==8) { verlauf[i] = note2; }
						if((i%10)==9) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%15)==0) { verlauf[i] = note1; }
						if((i%15)==1) { verlauf[i] = note1; }
						if((i%15)==2) { verlauf[i] = note1; }
						if((i%15)==3) { verlauf[i] = -1; }
						if((i%15)==4) { verlauf[i] = -1; }
						if((i%15)==5) { verlauf[i] = -1; }
						if((i%15)==6) { verlauf[i] = -1; }
						if((i%15)==7) { verlauf[i] = -1; }
						if((i%15)==8) { verlauf[i] = -1; }
						if((i%15)==9) { verlauf[i] = -1; }
						if((i%15)==10) { verlauf[i] = -1; }
						if((i%15)==11) { verlauf[i] = -1; }
						if((i%15)==12) { verlauf[i] = note2; }
						if((i%15)==13) { verlauf[i] = note2; }
						if((i%15)==14) { verlauf[i] = note2; }
					}
				}
				break;
				case 14:
				if(tpi==0)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%5)==0) { verlauf[i] = -1; }
						if((i%5)==1) { verlauf[i] = -1; }
						if((i%5)==2) { verlauf[i] = -1; }
						if((i%5)==3) { verlauf[i] = note1; }
						if((i%5)==4) { verlauf[i] = note2; }
					}
				}
				else if(tpi==1)
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%10)==0) { verlauf[i] = -1; }
						if((i%10)==1) { verlauf[i] = -1; }
						if((i%10)==2) { verlauf[i] = -1; }
						if((i%10)==3) { verlauf[i] = -1; }
						if((i%10)==4) { verlauf[i] = -1; }
						if((i%10)==5) { verlauf[i] = -1; }
						if((i%10)==6) { verlauf[i] = note1; }
						if((i%10)==7) { verlauf[i] = note1; }
						if((i%10)==8) { verlauf[i] = note2; }
						if((i%10)==9) { verlauf[i] = note2; }
					}
				}
				else
				{
					for(int i = 0; i<verlauf.length; i++)
					{
						if((i%15)==0) { verlauf[i] = -1; }
						if((i%15)==1) { verlauf[i] = -1; }
						if((i%15)==2) { verlauf[i] = -1; }
						if((i%15)==3) { verlauf[i] = -1; }
						if((i%15)==4) { verlauf[i] = -1; }
						if((i%15)==5) { verlauf[i] = -1; }
						if((i%15)==6) { verlauf[i] = -1; }
						if((i%15)==7) { verlauf[i] = -1; }
						if((i%15)==8) { verlauf[i] = -1; }
						if((i%15)==9) { verlauf[i] = note1; }
						if((i%15)==10) { verlauf[i] = note1; }
						if((i%15)==11) { verlauf[i] = note1; }
						if((i%15)==12) { verlauf[i] = note2; }
						if((i%15)==13) { verlauf[i] = note2; }
						if((i%15)==14) { verlauf[i] = note2; }
					}
				}
				break;
					// Type 15 fills every step with note3 whatever tpi and variant are.
					case 15:
					for(int i = 0; i<verlauf.length; i++)
					{
						verlauf[i] = note3;
					}
					break;
			}
		}

		/**
		 * Number of pattern types, matching the cases 0 to 15 of setzeVerlauf; MAX_VERLAUF is the
		 * pattern length.
		 */
		public int MAX_TYPEN = 16;
		public int MAX_VERLAUF = 30;
		/**
		 * Builds a pattern for planet in its existing slot, or else in the ring slot at INDEX,
		 * then tries all 16 types with one random variant and duration and keeps the type with the
		 * smallest error, that is the largest distance to the other patterns.
		 */
		public void setzeWechselnote(int planet)
		{
			// PLANET OB BEREITS ZUSTAND HAT:
			int TP_INDEX = zufall.nextInt(TP.length);
			// TP_INDEX also serves as the stretch index tpi below.
			TPULS = TP[TP_INDEX];
			// Saved so INDEX can return to the ring position when an existing slot is reused.
			int indize = INDEX;
			boolean found_planet = false;
			// A planet that already holds a slot gets that slot again, so each planet keeps one
			// pattern at a time.
			for(int i = 0; i<ZUSTAND.length; i++) 
			{
				if(ZUSTAND[i]==null) { continue; }
				if(ZUSTAND[i][0]==planet) { INDEX = i; found_planet = true; }
			}
			// n is the variant, wrapped again in setzeVerlauf; t is the starting type.
			int n = zufall.nextInt(wechselnoten[planet].length);
			int t = zufall.nextInt(MAX_TYPEN);
			// ZUFÄLLIGER STARTTYP, DANACH WIRD DER TYP MIT DEM KLEINSTEN FEHLER GESUCHT
			ZUSTAND[INDEX] = new int[]{planet,t,n};
			VERLAUF[INDEX] = new int[MAX_VERLAUF];
			setzeVerlauf(VERLAUF[INDEX],planet,t,n,TP_INDEX);
			// The error covers all occupied slots, including the one just written.
			double fehler_eig = berechneFehler(VERLAUF);
			double qualitaet_eig = berechneQualitaet(VERLAUF);
			double fehler_alt = fehler_eig;
			double qualitaet_alt = qualitaet_eig;
			println("Startfehler=="+fehler_eig+" Startqualitaet=="+qualitaet_eig);
			int typ_eig = t;
			// Tries each type once, starting at t; the first pass re-scores t itself and lands in
			// the tie branch.
			for(int i = 0; i<MAX_TYPEN; i++)
			{
				int neuer_typ = (t+i)%(MAX_TYPEN);
				setzeVerlauf(VERLAUF[INDEX],planet,neuer_typ,n,TP_INDEX);
				// fehler_alt is the best error so far, since a rejected candidate sets fehler_eig
				// back to it.
				fehler_alt = fehler_eig; qualitaet_alt = qualitaet_eig;
				fehler_eig = berechneFehler(VERLAUF);
				if(fehler_eig<fehler_alt) {	typ_eig = neuer_typ;  }
				else if(fehler_eig==fehler_alt)
				{
					// bei gleichem Fehler entscheidet die Qualitaet
					// On a tie both candidates are rebuilt in turn to measure their qualities. The
					// buffer ends holding the new type, but the final setzeVerlauf call below
					// writes the winner anyway.
					setzeVerlauf(VERLAUF[INDEX],planet,typ_eig,n,TP_INDEX);
					qualitaet_alt = berechneQualitaet(VERLAUF);
					setzeVerlauf(VERLAUF[INDEX],planet,neuer_typ,n,TP_INDEX);
					qualitaet_eig = berechneQualitaet(VERLAUF);
					// berechneFehler is the negated quality, so equal errors mean equal qualities;
					// this test then holds and a tie moves to the newer type.
					if(qualitaet_eig>=qualitaet_alt) { typ_eig = neuer_typ; }
					else { fehler_eig = fehler_alt;  }
				}
				else { fehler_eig = fehler_alt; }
			}
			// The buffer may still hold the last type tried, so the winner is written again before
			// the final scores.
			setzeVerlauf(VERLAUF[INDEX],planet,typ_eig,n,TP_INDEX);
			fehler_eig = berechneFehler(VERLAUF);
			qualitaet_eig = berechneQualitaet(VERLAUF);			
			println("kleinster Fehler=="+fehler_eig+" mit Qulaität=="+qualitaet_eig);
			println("neuer Verlauf:");
			// Logs every occupied pattern.
			for(int a = 0; a<VERLAUF.length; a++)
			{
				if(VERLAUF[a]==null) 
				{
				}
				else
				{
					print(a+": ");
					for(int b = 0; b<VERLAUF[a].length; b++)
					{
						print(VERLAUF[a][b]+" | ");	
					}
				}
				println();
			}
			println();
			// A new planet advances the ring and counts toward ANZAHL; a reused slot leaves INDEX
			// where it was. With planet numbers 0 to 8, as AUSWERTEN sends them, nine new planets
			// fill the nine slots once each, so no other planet's slot is overwritten.
			if(!found_planet)
			{
				INDEX++; INDEX%=ZUSTAND.length;
				if(ANZAHL<MAXANZ) { ANZAHL++; }
			}
			else { INDEX = indize; }
			setzeNeu(planet,typ_eig,n);
		}

		/**
		 * Advances each angle by 4·DT·speed; with DT = 1/30 the first grows by about 0.0155 rad
		 * per call.
		 */
		public void zeitschritt()
		{
			for(int i = 0; i<PHI.length; i++)
			{
				PHI[i] += 4.*DT*UMLAUFWINKELV_RAD_PRO_SEKUNDE[i];
			}

		}

	}

	/**
	 * One disc as a damped 2D mass: state [x, vx, y, vy], acceleration (F − D·v)/m, stepped by its
	 * own RuKuIntegrator. F is set once per substep, by aktualisiereF for board pieces 0 to 18 or
	 * by aktualisiereFkoppel for partners 19 to 37, and held fixed through the four stages.
	 */
	public class Partikel implements iModell
	{
		private int PLANET_NR = 0;
		/**
		 * Base frequency for the MIDI note.
		 */
		public int GRUNDFREQUENZ = 39;
		public int OBERTON = -1;
		public int OBERTON_INDEX = -1;
		public int MIDI;
		private float[] f_neu = new float[4];
		private float m = 1;
		/**
		 * Velocity damping; with m = 1 a free piece's speed falls by a factor e every 1/6 s.
		 */
		private float D = 6f;
		private float Dkoll = 0.02f;
		/**
		 * Contact stiffness used in aktualisiereF.
		 */
		private float C = 6000f;
		public float[] F = new float[2];
		private float[] y_alt = new float[4];
		private float[] y_neu = new float[4];
		public float R;
		private int NR;
		/**
		 * The sketch's whole particle array, shared by all particles so contacts can read
		 * neighbours.
		 */
		private Partikel[] partikel;
		private Random zufall;
		private float dt;
		public float x;
		public float y;
		public float vx;
		public float vy;
		private iIntegrator ruku;
		public Partikel(float x, float y, float dt, Random zufall, Partikel[] partikel, int NR, float R, int oberton, int oberton_index)
		{
			OBERTON = oberton;
			OBERTON_INDEX = oberton_index;
			MIDI = 0;
			// Only real overtones get a MIDI note; the queen (oberton -1) keeps 0. e.g. oberton 5
			// gives 195 Hz, MIDI 55.
			if(OBERTON>0) 
			{
				MIDI = (int)(Math.round(umr.frequency2Midi(OBERTON*GRUNDFREQUENZ)));
			}
			this.R = R;
			this.NR = NR;
			this.partikel = partikel;
			this.zufall = zufall;
			this.dt = dt;
			// Starts at rest at (x, y).
			y_alt[0] = x;
			y_alt[1] = 0;
			y_alt[2] = y;
			y_alt[3] = 0;
			y_neu[0] = y_alt[0];
			y_neu[1] = y_alt[1];
			y_neu[2] = y_alt[2];
			y_neu[3] = y_alt[3];
			this.x = y_neu[0];
			this.y = y_neu[2];
			this.vx = y_neu[1];
			this.vy = y_neu[3];
			// Each particle has its own integrator, since an integrator holds one model and its
			// buffers.
			this.ruku = new RuKuIntegrator();
			this.ruku.registriereModell(this);
		}
		/**
		 * Sets F to the given wall and tether force, then adds the mouse force and contact forces,
		 * recording each touched piece in KOLLISIONEN.
		 */
		public void aktualisiereF(float vektorx, float vektory, float MAUSVX, float MAUSVY, float MAUSX, float MAUSY)
		{
			F[0] = vektorx;
			F[1] = vektory;
			float abstandx = MAUSX-x;
			float abstandy = MAUSY-y;
			float abstand = sqrt(abstandx*abstandx+abstandy*abstandy);
			// The pointer must lie within one radius of the centre, and the piece must be the
			// mover's: indices 0 to 8 on black's turn, 9 to 17 on white's; the queen and the
			// partners can't be pushed.
			if((abstand<this.R) && 
				( ((NR<=8)&&(WEISS_IST_DRAN==false)) || ((NR>=9)&&(NR<=17)&&(WEISS_IST_DRAN==true)) ) )
			{
				SCHUSS_OK = true;
				float skalarprodukt = MAUSVX*abstandx+MAUSVY*abstandy; // wenn über grenze zurückgezogen --> kein störelement
				// With d from piece to pointer, a mouse moving toward or across the centre (v·d ≤
				// 0) carries the piece with 10 times the mouse velocity; a mouse moving away from
				// the centre pulls it toward the pointer with 400 per unit of distance.
				if(skalarprodukt<=0) { F[0] = F[0]+10*MAUSVX; F[1] = F[1]+10*MAUSVY; }
				else
				{
					F[0] = F[0]+400*abstandx;
					F[1] = F[1]+400*abstandy;
				}
			}
			// Only board pieces 0 to 18 are checked, so partners never collide.
			for(int i = 0; i<partikel.length/2; i++)
			{
				if(i==NR) { continue; } // NUR ANDERE AUF SICH WIRKEN LASSEN!
				float abstandx2 = partikel[i].x-x;
				float abstandy2 = partikel[i].y-y;
				float abstand2 = sqrt(abstandx2*abstandx2+abstandy2*abstandy2);
				// ZU KLEINE ABSTÄNDE WERDEN NICHT ALS KOLLISION GEWERTET
				if( (abstand2<2*R) && (abstand2>0.01f*2*R) )
				{
					// The push is C times the whole centre offset, away from the other piece; at a
					// distance of 1.5·R it is 9000·R.
					F[0] = F[0]-C*abstandx2;
					F[1] = F[1]-C*abstandy2;
					boolean bereits_vorhanden = false;
					// AUSW reads, removes and clears KOLLISIONEN under its lock.
					synchronized(KOLLISIONEN) {
					// Each NR is stored once, which AUSWERTEN relies on.
					for(int a = 0; a<KOLLISIONEN.size(); a++)
					{
						if(KOLLISIONEN.get(a).NR==i) { bereits_vorhanden = true; }
					}
					if(!bereits_vorhanden)
					{
						// Stores the other piece; that piece stores this one during its own call
						// in the same substep.
						KOLLISIONEN.add(partikel[i]);
					}
					}
				}
			}
		}
		/**
		 * Partners get only the given force, without walls, contacts or mouse.
		 */
		public void aktualisiereFkoppel(float vektorx, float vektory)
		{
			F[0] = vektorx;
			F[1] = vektory;
		}
		@Override
		public float[] berechneRechteSeite(float[] y_alt, float t)
		{
			// t is unused; the result is this particle's f_neu buffer, overwritten by the next
			// call.
			f_neu[0] = y_alt[1];
			f_neu[1] = (F[0]-D*y_alt[1])/m;
			f_neu[2] = y_alt[3];
			f_neu[3] = (F[1]-D*y_alt[3])/m;
			return f_neu;
		}
		@Override
		public int holeAnzahlGleichungen() { return 4; }
		public void zeitschritt()
		{
			// The integrator returns its own buffer, reused on the next step, so the values are
			// copied into y_alt.
			y_neu = ruku.zeitschritt(y_alt,0,dt);
			y_alt[0] = y_neu[0];
			y_alt[1] = y_neu[1];
			y_alt[2] = y_neu[2];
			y_alt[3] = y_neu[3];
			this.x = y_neu[0];
			this.y = y_neu[2];
			this.vx = y_neu[1];
			this.vy = y_neu[3];
		}
	}

	public class Umrechnung2
	{
		/**
		 * Equals 12·log2(f/440) + 69, as 12·5.75 = 69; 440 Hz gives 69 and 195 Hz gives about
		 * 54.9.
		 */
		public double frequency2Midi(double f)
		{
			double h = Math.log(Math.pow(2., 5.75) * f/440.)*12./Math.log(2.); // = A-EXPONIERT zu c
			return h;
		}
		/**
		 * Same scale in cents: 440 Hz gives 6900.
		 */
		public double frequency2Midicent(double f)
		{
			// 5,75 ist die zu berücksichtigende differenz zwischen A,sowie 440Hz und c-Dur
			double h = Math.log(Math.pow(2., 5.75) * f/440.)*1200./Math.log(2.); // = A-EXPONIERT zu c
			return h;
		}
		/**
		 * Inverse of frequency2Midi: m = 69 gives 440 Hz, m = 57 gives 220 Hz.
		 */
		public double midi2Frequency(double m)
		{
			double vorfaktor = Math.pow(2., 5.75);
			double f = Math.pow(2.,m/12.)*440./vorfaktor; 
			return f;
		}
		/**
		 * Inverse of frequency2Midicent: m = 6900 gives 440 Hz.
		 */
		public double midicent2Frequency(double m)
		{
			double vorfaktor = Math.pow(2., 5.75);
			double f = Math.pow(2.,m/1200.)*440./vorfaktor; // IM VORFAKTOR STECKT DER VERSATZ
			return f;
		}
		public double overtoneFromFrequency(double f, int nr)
		{
			// 0 = 1, 1 = 2, 2 = 3, 3 = 4
			return (nr+1)*f;
		}
		/**
		 * nr 0 gives f, nr 1 gives f/2.
		 */
		public double undertoneFromFrequency(double f, int nr)
		{
			return f/(nr+1);
		}
	}

	/**
	 * Classical fourth-order Runge–Kutta step for any iModell. registriereModell must come first;
	 * it sizes every buffer to the model's equation count.
	 */
	public class RuKuIntegrator implements iIntegrator
	 {
	  iModell modell;
	  private float[] f_neu;
	  private float[] y_alt2;
	  private float[] y_neu;
	  private float[] k1;
	  private float[] k2;
	  private float[] k3;
	  private float[] k4;
	  @Override
	  public void registriereModell(iModell modell)
	  {
	   this.modell = modell;
	   y_neu = new float[modell.holeAnzahlGleichungen()];
	   y_alt2 = new float[modell.holeAnzahlGleichungen()];
	   k1 = new float[modell.holeAnzahlGleichungen()];
	   k2 = new float[modell.holeAnzahlGleichungen()];
	   k3 = new float[modell.holeAnzahlGleichungen()];
	   k4 = new float[modell.holeAnzahlGleichungen()];
	   ANZ = modell.holeAnzahlGleichungen();
	  }
	  private int ANZ;
	  @Override
	  public float[] zeitschritt(float[] y, float t, float h)
	  {
	   // The model hands back the same buffer on every call, so each slope is copied out before
	   // the next evaluation overwrites it.
	   f_neu = modell.berechneRechteSeite(y,t);
	   for(int i = 0; i<ANZ; i++)
	   {
	    k1[i] = f_neu[i];
	   }
	   for(int i = 0; i<modell.holeAnzahlGleichungen(); i++)
	   {
	    // Midpoint state from k1; y_alt2 is reused for each trial state.
	    y_alt2[i] = y[i]+0.5f*h*k1[i];
	   }
	   f_neu = modell.berechneRechteSeite(y_alt2,t+0.5f*h);
	   for(int i = 0; i<ANZ; i++)
	   {
	    k2[i] = f_neu[i];
	   }
	   for(int i = 0; i<ANZ; i++)
	   {
	    y_alt2[i] = y[i]+0.5f*h*k2[i];
	   }
	   f_neu = modell.berechneRechteSeite(y_alt2,t+0.5f*h);
	   for(int i = 0; i<ANZ; i++)
	   {
	    k3[i] = f_neu[i];
	   }
	   for(int i = 0; i<ANZ; i++)
	   {
	    // Full-step trial state from the second midpoint slope.
	    y_alt2[i] = y[i]+k3[i]*h;
	   }
	   f_neu = modell.berechneRechteSeite(y_alt2,t+h);
	   for(int i = 0; i<ANZ; i++)
	   {
	    k4[i] = f_neu[i];
	   }
	   for(int i = 0; i<ANZ; i++)
	   {
	    // Weights 1, 2, 2, 1 over six.
	    y_neu[i] = y[i]+(h/6.f)*(k1[i]+2f*k2[i]+2*k3[i]+k4[i]);
	   }
	   // The returned array is this integrator's buffer and is overwritten by the next call.
	   return y_neu;
	  }

	}

	/**
	 * Steps an iModell's state by h from time t and returns the new state.
	 */
	public interface iIntegrator
	{
		void registriereModell(iModell modell);

		float[] zeitschritt(float[] y, float t, float h);
	}

	/**
	 * A system of first-order equations: right-hand side for state y at time t, and the number of
	 * equations, which sizes the integrator's buffers.
	 */
	public interface iModell
	{
		float[] berechneRechteSeite(float[] y, float t);

		int holeAnzahlGleichungen();
	}

	/**
	 * Address and port read from parameter.txt and printed in setzeParameter.
	 */
	String WFS_IP;
	int WFS_PORT;

	/**
	 * Processing takes fullScreen() in settings(); width and height hold the screen size when
	 * setup() runs.
	 */
	@Override
	public void settings() {
		fullScreen();
	}

	/**
	 * Harmonic relations of the nine harmonics: which pairs fit a simple ratio (passt), all groups
	 * of four that fit pairwise (vierergruppen), the groups each harmonic is in, which groups
	 * share no harmonic, and each harmonic's counts of the primes 2, 3 and 5. The constructor
	 * builds and logs them in dependency order.
	 */
	public class KEP
	{
		// HARMONIE ALS ATTRIBUT
		int[][] disjunkt;
		/**
		 * Per harmonic index, the indices of the four-groups that contain it.
		 */
		public int[][] gruppen_zugehoerigkeit;
		public int[][] vierergruppen;
		public float[][] regenbogen;
		int[][] harmonien;
		int grundfrequenz;
		public int[] harmonische;
		public int[][] primfaktor_anzahl; // SPEICHERT FÜR JEDE HARMONISCHE DIE ANZAHL AN PRIMFAKTOR 2ER 3ER 5ER
		Umrechnung2 umr;
		double[] midiskala; 
		int[] midiskala_int;
		boolean[][] passt;
		public KEP()
		{
			// 19 colours; draw() picks entry 2·group modulo 19.
			regenbogen = new float[][]
			{
				{4,0,208},
				{4,0,208}, // VIOLETT DOPPELT
				{0,68,220}, // DUNKELST
				{1,114,226}, // MITTEL
				{1,159,232}, // HELLST
				{11,175,162}, // HMITTEL GRÜN BLAU
				{23,179,77}, // HMITTEL GRÜN
				{0,212,28},
				{0,255,0}, // GRÜN
				{128,255,0},
				{200,255,0},
				{255,255,0}, // GELB
				{255,219,0}, // DGELB
				{255,182,0},
				{255,146,0},
				{255,109,0},
				{255,73,0},
				{255,0,0}, // ROT
				{255,0,0}, // ROT2
			};
			// Allowed frequency ratios p:q, listed in both orders so passt comes out symmetric.
			harmonien = new int[][]
			{
				{1,2},
				{2,1},
				{1,3},
				{3,1},				
				{1,4},
				{4,1},
				{1,5},
				{5,1},
				{1,6},
				{6,1},
				{2,3},
				{3,2},
				{3,4},
				{4,3},
				{4,5},
				{5,4},
				{5,6},
				{6,5},
				{3,5},
				{5,3},
				{3,8},
				{8,3},
				{5,8},
				{8,5},
			};
			grundfrequenz = 39;
			harmonische = new int[]{5,6,8,9,10,12,15,16,18};
			primfaktor_anzahl = new int[harmonische.length][3]; // JE HARMONISCHE DIE ANZAHL AN 2ER 3ER 5ER
			for(int i = 0; i<primfaktor_anzahl.length; i++)
			{
				primfaktor_anzahl[i]= bestimmePrimfaktoren235(harmonische[i]);
			}
			println("Primfaktoren der Harmonischen:");
			for(int i =0; i<primfaktor_anzahl.length; i++)
			{
				println("Nr."+i+" "+harmonische[i]+"   2er:"+primfaktor_anzahl[i][0]+"  3er:"+primfaktor_anzahl[i][1]+"  5er:"+primfaktor_anzahl[i][2]);
			}
			umr = new Umrechnung2();
			midiskala = new double[harmonische.length];
			midiskala_int = new int[harmonische.length];
			for(int i = 0; i<harmonische.length; i++)
			{
				// e.g. 39·5 = 195 Hz gives 54.9, rounded to 55.
				midiskala[i] = umr.frequency2Midi(1.*grundfrequenz*harmonische[i]);
				midiskala_int[i] = (int)Math.round(midiskala[i]);
			}
			println("Skala als Miditonhöhen:");
			for(int i = 0; i<harmonische.length; i++)
			{
				print(midiskala_int[i]+" ");
			}
			println();
			for(int i = 0; i<harmonische.length; i++)
			{
				print(" "+midiskala[i]);
			}
			println();
			// Sum of each note's rounding error relative to its MIDI value.
			double GESAMTFEHLER = 0;
			for(int i = 0; i<harmonische.length; i++)
			{
				double d = midiskala[i];
				double i_rund = Math.round(midiskala[i]);
				GESAMTFEHLER += Math.abs(d-i_rund)/d;
			}
			println("Midifehler insgesamt:"+GESAMTFEHLER);
			// passt[i][k] holds when h_i/p = h_k/q for a listed pair, i.e. h_i:h_k = p:q. Example:
			// 8 and 12 fit by 2:3 (8/2 = 12/3 = 4), while 5 and 9 fit no pair. No pair has p = q,
			// so the diagonal is false.
			passt = new boolean[harmonische.length][harmonische.length];
			for(int i = 0; i<passt.length; i++)
			{
				for(int k = 0; k<passt[i].length; k++)
				{
					passt[i][k] = false;
					for(int a = 0; a<harmonien.length; a++)
					{
						double div1 = harmonische[i]/(double)harmonien[a][0];
						double div2 = harmonische[k]/(double)harmonien[a][1];
						if((div1<=0)||(div2<=0)) continue;
						if(div1==div2) { passt[i][k] = true; break; }
					}
				}
			}
			println("Zusammenpassende Harmonische:");
			print("     ");
			for(int i = 0; i<harmonische.length; i++) { print(harmonische[i]); print("  "); if(harmonische[i]<10) { print(" "); } }
			println();
			for(int i = 0; i<harmonische.length; i++)
			{
				print(harmonische[i]); print("   "); if(harmonische[i]<10) { print(" "); }
				for(int k = 0; k<harmonische.length; k++)
				{
					if(passt[i][k]) { print("X"); } else { print("."); }
					print("   ");
				}
				println();
			}
			// Each step uses the one before: groups need passt, memberships need the groups,
			// disjointness needs the memberships.
			sucheVierergruppen();
			println("Anzahl der gefundenen Vierergruppen: "+vierergruppen.length);
			findeGruppenzugehoerigkeiten();
			println();
			println("Gruppenzugehörigkeiten:");
			for(int i = 0; i<gruppen_zugehoerigkeit.length; i++)
			{
				print("Harmonische Nr."+i+" gehört zu den Gruppen: ");
				for(int k = 0; k<gruppen_zugehoerigkeit[i].length; k++)
				{
					print(gruppen_zugehoerigkeit[i][k]+" ");
				}
				println();
			}
			println();
			findeDisjunkteGruppen();
			println("disjunkte Gruppen ==1, sonst 0:");
			for(int i = 0; i<disjunkt.length; i++)
			{
				for(int k = 0; k<disjunkt[i].length; k++)
				{
					print(disjunkt[i][k]);
				}
				println();
			}
		}
		/**
		 * Counts the factors 2, 3 and 5 in that order and ignores any rest: 18 gives [1,2,0], 16
		 * gives [4,0,0], 14 gives [1,0,0].
		 */
		public int[] bestimmePrimfaktoren235(int zahl)
		{
			int[] ergebnis = new int[3];
			while(zahl>=2)
			{
				if((zahl%2)==0) { zahl /= 2; ergebnis[0]++; }
				else break;
			}
			while(zahl>=3)
			{
				if((zahl%3)==0) { zahl /= 3; ergebnis[1]++; }
				else break;
			}
			while(zahl>=5)
			{
				if((zahl%5)==0) { zahl /= 5; ergebnis[2]++; }
				else break;
			}
			return ergebnis;
		}

		/**
		 * disjunkt[i][j] is 1 when no harmonic lies in both group i and group j; the diagonal
		 * stays 0.
		 */
		public void findeDisjunkteGruppen()
		{
			disjunkt = new int[vierergruppen.length][vierergruppen.length];
			for(int i = 0; i<vierergruppen.length; i++)
			{			
				for(int j = 0; j<vierergruppen.length; j++)
				{
					if(i==j) { continue; }
					disjunkt[i][j] = 1;
					for(int k = 0; k<gruppen_zugehoerigkeit.length; k++)
					{
						boolean i_hat = false; boolean j_hat = false;
						for(int a = 0; a<gruppen_zugehoerigkeit[k].length; a++)
						{
							if(gruppen_zugehoerigkeit[k][a]==i) { i_hat = true; continue; }
							if(gruppen_zugehoerigkeit[k][a]==j) { j_hat = true; continue; }
						}
						if((i_hat)&&(j_hat)) { disjunkt[i][j] = 0; break; }
					}
				}
			}
		}

		/**
		 * Two passes per harmonic: count the groups that contain it, then fill an array of that
		 * size with their indices in increasing order.
		 */
		public void findeGruppenzugehoerigkeiten()
		{
			gruppen_zugehoerigkeit = new int[harmonische.length][];
			for(int i = 0; i<harmonische.length; i++)
			{
				int anz = 0;
				for(int k = 0; k<vierergruppen.length; k++)
				{
					for(int a = 0; a<vierergruppen[k].length; a++)
					{
						if(vierergruppen[k][a]==i) { anz++; break; }
					}
				}
				gruppen_zugehoerigkeit[i] = new int[anz];
				int index = 0;
				for(int k = 0; k<vierergruppen.length; k++)
				{
					for(int a = 0; a<vierergruppen[k].length; a++)
					{
						if(vierergruppen[k][a]==i) { gruppen_zugehoerigkeit[i][index] = k; index++; break; }
					}
				}
			}
		}

		/**
		 * Finds every set of four harmonic indices b < i < k < a whose six pairs all fit; a first
		 * pass counts them to size the array, a second stores them in the same order.
		 */
		public void sucheVierergruppen()
		{
			int anz = 0;
			for(int b = 0; b<harmonische.length-3; b++)
			{
				for(int i = b+1; i<harmonische.length-2; i++)
				{		
					for(int k = i+1; k<harmonische.length-1; k++)
					{
						for(int a = k+1; a<harmonische.length; a++)
						{
							if( (passt[b][i]) && (passt[b][k]) && (passt[b][a]) 
							&& (passt[i][k]) && (passt[i][a])
							&& (passt[k][a]) ) { anz++; }
						}
					}
				}
			}
			vierergruppen = new int[anz][4];
			anz = 0;
			for(int b = 0; b<harmonische.length-3; b++)
			{
				for(int i = b+1; i<harmonische.length-2; i++)
				{		
					for(int k = i+1; k<harmonische.length-1; k++)
					{
						for(int a = k+1; a<harmonische.length; a++)
						{
							if((passt[b][i]) && (passt[b][k]) && (passt[b][a]) 
							&& (passt[i][k]) && (passt[i][a])
							&& (passt[k][a])) 
							{ vierergruppen[anz] = new int[]{b,i,k,a}; anz++; }
						}
					}
				}
			}
		}
	}


	/**
	 * Start layout of the board: nineteen discs in a hexagon of rows 3, 4, 5, 4, 3, duplicated for
	 * the partner particles.
	 */
	public class Carrom
	{
  		public int ANZAHL = 38;
  		/**
  		 * Disc radius from the sound-speed parameter, so Carrom must be created after
  		 * setzeParameter; with VSCHALL 343, R ≈ 19.06.
  		 */
  		public float R = VSCHALL/18f;

  		public float[][] holeKoordinatenPartikel()
  		{
    		// Type per hexagon slot: nine slots get 1, slot 9 (middle of the five-disc row, the
    		// centre) gets 2 for the queen, the other nine stay 0.
    		int[] farbe = new int[19];
    		farbe[0] = 1; 
    		farbe[2] = 1;
    		farbe[5] = 1;
    		farbe[7] = 1;
    		farbe[8] = 1;
    		farbe[9] = 2;
    		farbe[11] = 1;
    		farbe[14] = 1;
    		farbe[16] = 1;
    		farbe[18] = 1;
    		float[][] xy = new float[ANZAHL][3]; // 0 xkoordinate, 1 ykoordinate, 2 farbe
    		float[] vertikalkoord = new float[]{2,3,4,3,2};
    		int[] waagerecht = new int[]{3,4,5,4,3};
    		int anzahl = 0;
    		// Rows lie √3·R·1.01 apart, the hexagonal packing distance plus 1%, and run from −2 to
    		// +2 row spacings along x. The 1% keeps neighbours just beyond the contact distance 2R
    		// at the start.
    		float STARTPUNKTVERTIKAL = -2f*sqrt(4*R*R-R*R)*1.01f;
    		for(int a = 0; a<waagerecht.length; a++)
    		{
      			float yk = STARTPUNKTVERTIKAL;
      			// Row start along y: a five-disc row runs from 4·R·1.01 down to −4·R·1.01 in steps
      			// of 2·R·1.01, so every row is centred.
      			float STARTPUNKTWAAGERECHT = vertikalkoord[a]*R*1.01f;
      			for(int b = 0; b<waagerecht[a]; b++)
      			{
        			xy[anzahl][0] = yk;
        			xy[anzahl][1] = STARTPUNKTWAAGERECHT-(b*2f*R*1.01f);
        			xy[anzahl][2] = farbe[anzahl];
        			// Partner ANZAHL/2 + n gets the same position and type.
        			xy[ANZAHL/2+anzahl][0] = yk;
        			xy[ANZAHL/2+anzahl][1] = STARTPUNKTWAAGERECHT-(b*2f*R*1.01f);
        			xy[ANZAHL/2+anzahl][2] = farbe[anzahl];
        			anzahl++;
      			}
      			STARTPUNKTVERTIKAL += sqrt(4*R*R-R*R)*1.01f;
    		}
    		// ERSTMAL GANZ SIMPEL FARBE SINNVOLL SORTIEREN:
    		float[][] xy2 = new float[xy.length][xy[0].length];
    		int index = 0;
    		for(int i = 0; i<ANZAHL/2; i++) { if(xy[i][2]==0) { xy2[index] = xy[i]; xy2[ANZAHL/2+index] = xy[i]; index++; } }
    		for(int i = 0; i<ANZAHL/2; i++) { if(xy[i][2]==1) { xy2[index] = xy[i]; xy2[ANZAHL/2+index] = xy[i]; index++; } }
    		// The break keeps a single queen.
    		for(int i = 0; i<ANZAHL/2; i++) { if(xy[i][2]==2) { xy2[index] = xy[i]; xy2[ANZAHL/2+index] = xy[i]; index++; break; } }
    		return xy2;
  		}
	}

  int ANZAHL_PARTIKEL;
  int BG_ROT, BG_GRUEN, BG_BLAU;
  float BRAUM, TRAUM;
  float VSCHALL;
  /**
   * Half the simulated width in world units; the screen shows x from −RMAX to RMAX.
   */
  float RMAX;
  float DT;
  int FRAME_RATE;
  /**
   * XSCALE is pixels per world unit; YSCALE is its negative, so y points up.
   */
  float XSCALE, YSCALE, BREITE, HOEHE, HBREITE, HHOEHE;
  float SIMBREITE, SIMHOEHE;
  float HSIMBREITE, HSIMHOEHE;

	AUSW ausw;
	Ausloeschung ausloeschung;
	Guete guete;
	Carrom carrom;
	KEP kep;
	Minimal minimal;
	Umrechnung2 umr;
  Partikel[] partikel;
  float[][] posalt;
	float[][] xytyp;
	/**
	 * Overtone per particle index: the nine harmonics for 0 to 8 and again for 9 to 17, −1 for the
	 * queen at 18, repeated for partners 19 to 37. OBER_INDEX gives the matching index 0 to 8.
	 */
	int[] OBER = new int[]{5,6,8,9,10,12,15,16,18,    5,6,8,9,10,12,15,16,18,-1,   5,6,8,9,10,12,15,16,18,    5,6,8,9,10,12,15,16,18,-1};
  int[] OBER_INDEX = new int[]{0,1,2,3,4,5,6,7,8,    0,1,2,3,4,5,6,7,8,-1,   0,1,2,3,4,5,6,7,8,    0,1,2,3,4,5,6,7,8,-1};
	/**
	 * Filled by the draw thread; read, trimmed and cleared by AUSW; both lock it.
	 */
	ArrayList<Partikel> KOLLISIONEN = new ArrayList<Partikel>(); // WELCHE KOLLIDIEREN!
	ArrayList<Partikel> KORONA = new ArrayList<Partikel>(); // WELCHE SIND NEU!
	/**
	 * One array of MIDI notes per successful hit, appended by AUSWERTEN.
	 */
	ArrayList<int[]> KLANGMERKER = new ArrayList<int[]>(); 
	int PUNKTE_WEISS = 0;
	int PUNKTE_SCHWARZ = 0;
  /**
   * Turn flag, flipped by AUSW after each evaluation and read by aktualisiereF and draw().
   */
  boolean WEISS_IST_DRAN = true;
  /**
   * SCHUSS_OK: a mover's piece was under the pointer while dragging. GESCHOSSEN: a drag happened.
   * A release needs both to start an evaluation.
   */
  boolean SCHUSS_OK = false;
  boolean GESCHOSSEN = false;
	boolean QUEEN_BETEILIGT = false;
  /**
   * Set by mouseReleased and cleared by AUSW when done; while it is set, further releases are
   * ignored.
   */
  boolean BEGINNE_AUSWERTUNG = false;
	long PAUSE = 10;
  Random zufall = new Random(System.currentTimeMillis());
  /**
   * Mouse velocity and position in world units from mouseDragged; mouseReleased moves the position
   * off the board.
   */
  float mouseFx = 0;
  float mouseFy = 0;
  float MAUSX = -1;
  float MAUSY = -1;
	/**
	 * With FRAME_RATE 30 this gives 3000 substeps per second.
	 */
	int DURCHLAUF_ZUSATZ = 100; // INTEGRATIONSSCHRITTE PRO FRAME
  /**
   * Spring constant between a piece and its partner.
   */
  float KOPPELKRAFT = 500;
  int GRUNDFREQUENZ = 39;
	String[][] parameter;
	boolean ZEIGE_LOESCH = false;
	int ZAEHLER = 0;
	/**
	 * Length in frames of end phases 2 and 3.
	 */
	int SCHLUSSZAEHLER = 200;
	int SCHLUSSZAEHLER2 = 200;
	/**
	 * Spot radius as a fraction of the wavelength.
	 */
	float SPOTFAKTOR = 0.125f;


	// DAS SPIELENDE
	boolean[] PLANET_WAR_AN_KOLLISION_BETEILIGT = new boolean[9];
	int SPIELENDE_INDIKATOR = 0; // 0 NORMAL, 1 ALLE PLANETEN ERWISCHT, 2 UND 3 SCHLUSSPHASE, 4 ENDE MIT AUSLÖSCHUNGEN

  /**
   * Order matters: umr before any Partikel or Minimal, which convert frequencies with it;
   * setzeParameter before the scales and Carrom, which need RMAX and VSCHALL; xytyp before the
   * particles.
   */
  @Override
  public void setup()
  { 
    orientation(LANDSCAPE);
    umr = new Umrechnung2();
    kep = new KEP();

    BREITE = width;
    HOEHE = height;
    HBREITE = width/2;
    HHOEHE = height/2;

    setzeParameter();

    // Example: width 1920 and RMAX 100 give XSCALE 9.6 pixels per unit.
    XSCALE = HBREITE/RMAX;
    YSCALE = -HBREITE/RMAX;

    // SIMBREITE = 2·RMAX; the height follows the screen, e.g. 1080 px at XSCALE 9.6 gives 112.5
    // units.
    SIMBREITE = BREITE/XSCALE;
    SIMHOEHE = -HOEHE/YSCALE;
    HSIMBREITE = SIMBREITE*0.5f;
    HSIMHOEHE = SIMHOEHE*0.5f;

    carrom = new Carrom();
    xytyp = carrom.holeKoordinatenPartikel();
    println("TEST:");
    for(int i = 0; i<xytyp.length; i++) { print((int)xytyp[i][2]+" "); }
    println();

    // Each frame runs DURCHLAUF_ZUSATZ substeps of DT, so a frame advances 1/FRAME_RATE seconds of
    // simulated time.
    DT = 1/(float)(FRAME_RATE*DURCHLAUF_ZUSATZ);
    partikel = new Partikel[carrom.ANZAHL];
    posalt = new float[carrom.ANZAHL][2];
    for(int i = 0; i<partikel.length; i++)
    {
      // Piece i and its partner i+19 start at the same point, so the tether starts relaxed.
      partikel[i] = new Partikel(xytyp[i][0],xytyp[i][1],DT,zufall,partikel,i,carrom.R,OBER[i],OBER_INDEX[i]);
    }

    println("TEST2: Paare müssen gleich sein:");
    for(int i = 0; i<partikel.length/2; i++)
    {
      println(""+partikel[i].x+" "+partikel[i].y+" "+partikel[i].OBERTON_INDEX+" | "
      +partikel[i+partikel.length/2].x+" "+partikel[i+partikel.length/2].y+" "+partikel[i+partikel.length/2].OBERTON_INDEX);
    }

    textSize(14);
    strokeWeight(HHOEHE/300f);

    // Starts the evaluation thread.
    ausw = new AUSW();
    
    frameRate(FRAME_RATE);
    
    minimal = new Minimal();

  }

  /**
   * Per frame: advance the end phases, set a centred y-up coordinate system, paint, run the
   * force-and-step substeps, record positions every tenth frame, then draw the scores.
   */
  @Override
  public void draw()
  { 
    // SPIELENDE LOGIK
    if((SPIELENDE_INDIKATOR==2)&&(SCHLUSSZAEHLER>0)) { SCHLUSSZAEHLER--; }
    else if((SPIELENDE_INDIKATOR==2)) { SPIELENDE_INDIKATOR = 3; }
    // Phase 2 counts SCHLUSSZAEHLER down and phase 3 SCHLUSSZAEHLER2, 200 frames each, about 6.7 s
    // at 30 fps. Entering phase 4 builds the spot lattices and starts Guete; the null check keeps
    // later frames from creating them again.
    if((SPIELENDE_INDIKATOR==3)&&(SCHLUSSZAEHLER2>0)) { SCHLUSSZAEHLER2--; }
    else if((SPIELENDE_INDIKATOR==3)) { SPIELENDE_INDIKATOR = 4; 
    	if(ausloeschung==null) { ausloeschung = new Ausloeschung(); 
    	guete = new Guete(partikel,ausloeschung); ZEIGE_LOESCH = true; }
    }
    
    		// KOORDINATENURSPRUNG IN DIE BILDSCHIRMMITTE
    		translate(HBREITE, HHOEHE); 
    		// NUN Y NACH OBEN UND X NACH RECHTS 
    		scale(XSCALE, YSCALE); 
    		// The background marks the phase: 1, 2 and 4 have their own colours, phase 3 uses the
    		// normal one.
    		if( SPIELENDE_INDIKATOR==1 ) { background(140,BG_GRUEN/2,BG_BLAU/2); }
    		else if(SPIELENDE_INDIKATOR==2) { background(140,140,BG_BLAU/2); }
    		else if(SPIELENDE_INDIKATOR==4) { background(40,140,BG_BLAU/2); }
    		else { background(BG_ROT,BG_GRUEN,BG_BLAU); }
    
    		// HIER WERDEN NUR DIE ZEHNTELSEKUNDENKREISE GEZEICHNET
    		drawZehntelsekundenradien();

				// LÖSCHUNGEN:
    		if(ZEIGE_LOESCH)
    		{	
    		// Each board piece's spot lattice is drawn at its position, in inverted colours for
    		// pieces 0 to 8.
    		for(int i = 0; i<9; i++)
    		{
    			float xneu = partikel[i].x;
    			float yneu = partikel[i].y;
    			ausloeschung.drei[i].drawSpots(xneu,yneu,true);
    		}
    		for(int i = 9; i<18; i++)
    		{
    			float xneu = partikel[i].x;
    			float yneu = partikel[i].y;
    			ausloeschung.drei[i%9].drawSpots(xneu,yneu,false);
    		}
    		}
    		
    		// PARTIKEL ZEICHNEN
    		noStroke();
    		// Only board pieces 0 to 18 are drawn; partners stay invisible.
    		for(int i = 0; i<xytyp.length/2; i++)
    		{
    			noStroke();
      			if(xytyp[i][2]==0) 
      			{ 
      				// A piece scored in the last hit gets a halo 10% wider, painted first so the
      				// body covers all but its rim. KORONA is locked because AUSW may add to it.
      				if(KORONA.size()>0) synchronized(KORONA)
      				{
      					for(int j = 0; j<KORONA.size(); j++)
      					{
  	  						if(KORONA.get(j).NR==i) { fill(150,150,255); ellipse(partikel[i].x,partikel[i].y,2.2f*carrom.R,2.2f*carrom.R); break; }
      					}
      				}
      				fill(5,35,25); ellipse(partikel[i].x,partikel[i].y,2f*carrom.R,2f*carrom.R);
      			}
      			else if(xytyp[i][2]==1) 
      			{ 
      				if(KORONA.size()>0) synchronized(KORONA)
      				{
      					for(int j = 0; j<KORONA.size(); j++)
      					{
  	  						if(KORONA.get(j).NR==i) { fill(150,150,255); ellipse(partikel[i].x,partikel[i].y,2.2f*carrom.R,2.2f*carrom.R); break; }
      					}
      				}
      				fill(174,158,164); ellipse(partikel[i].x,partikel[i].y,2f*carrom.R,2f*carrom.R);
      			}
      			else
      			{
      				// The queen takes the mover's colour; its centre turns green after a hit that
      				// involved it.
      				if(WEISS_IST_DRAN) { fill(174,158,164); } else { fill(5,35,25); }
      				ellipse(partikel[i].x,partikel[i].y,2f*carrom.R,2f*carrom.R);
      				if(QUEEN_BETEILIGT)  { fill(100,255,100); ellipse(partikel[i].x,partikel[i].y,1.8f*carrom.R,1.8f*carrom.R); }
      				else { fill(165,55,10); ellipse(partikel[i].x,partikel[i].y,1.8f*carrom.R,1.8f*carrom.R); }
      			}
					
				// PRIMFAKTOREN ABGREIFEN
				if((xytyp[i][2]==0)||(xytyp[i][2]==1))
				{
				// One coloured wedge for each four-group that contains this harmonic, fanned out
				// by 45° per group index.
				int PRIMFAKTOR_BASE_INDEX = partikel[i].OBERTON_INDEX;
				int[] GRUPPEN = kep.gruppen_zugehoerigkeit[PRIMFAKTOR_BASE_INDEX];
				
				for(int g = 0; g<GRUPPEN.length; g++)
				{
					int NR_GRUPPE = GRUPPEN[g];
					// Group 0: radius1 = (1.7R − 0.1R)/2 = 0.8R and radius2 = 0.75R; each higher
					// group shrinks both by 0.05R.
					float radius1 = carrom.R*1.7f-0.05f*carrom.R*2f*(NR_GRUPPE+1);
					float radius2 = carrom.R*1.7f-0.05f*carrom.R*2f*(NR_GRUPPE+2);
					radius1 *= 0.5f;
					radius2 *= 0.5f;
					// Colours skip every second entry; from group 10 on the index wraps modulo 19.
					float r = kep.regenbogen[(2*NR_GRUPPE)%kep.regenbogen.length][0];
					float gr = kep.regenbogen[(2*NR_GRUPPE)%kep.regenbogen.length][1];
					float b = kep.regenbogen[(2*NR_GRUPPE)%kep.regenbogen.length][2];
					noStroke();
					fill(r,gr,b);
					// winkel
					float alpha = NR_GRUPPE*PI/4.f;
					// Each wedge spans from NR_GRUPPE·45° to the next 45°.
					float beta = (NR_GRUPPE+1.f)*PI/4.f;
					// HAUPTDREIECK
					float[] p1 = new float[]{partikel[i].x,partikel[i].y};
					float[] p2 = new float[]{partikel[i].x+cos(alpha)*radius1,partikel[i].y+sin(alpha)*radius1};
					float[] p3 = new float[]{partikel[i].x+cos(beta)*radius2,partikel[i].y+sin(beta)*radius2};
					beginShape();
					vertex(p1[0],p1[1]);							
					vertex(p2[0],p2[1]);
					vertex(p3[0],p3[1]);
					endShape();

				}
					// RANDFARBE JE NACHDEM, OB DER PLANET SCHON AN EINER ERFOLGREICHEN KOLLISION BETEILIGT WAR
					if((xytyp[i][2]==0))
					{
						// The outline colour for the marks below depends on whether this harmonic
						// has scored.
						if( (  (i<18) && (PLANET_WAR_AN_KOLLISION_BETEILIGT[(i%9)])) )
						{ stroke(74,58,64); } 
						else { stroke(194,178,184); }
					}
					else if((xytyp[i][2]==1))
					{
						if((i<18) && (PLANET_WAR_AN_KOLLISION_BETEILIGT[(i%9)]))
						{ stroke(105,135,125);  }
						else { stroke(5,35,25); }
					}
				// ZEICHNE 2ER-PRIMFAKTOREN
				int[] teilbar_2 = kep.primfaktor_anzahl[partikel[i].OBERTON_INDEX];
				// Factors of 2: one gives four ticks from 0.7R to R at 0°, 90°, 180° and 270°; two
				// add the 45° diagonals; three add ticks at odd multiples of 22.5°; exactly four
				// (harmonic 16) add ticks at odd multiples of 11.25°.
				if((teilbar_2[0]>=1))
				{
					line(partikel[i].x+0.7f*carrom.R,partikel[i].y+0f*carrom.R,
								partikel[i].x+1.0f*carrom.R,partikel[i].y+0f*carrom.R);
					line(partikel[i].x-0.7f*carrom.R,partikel[i].y+0f*carrom.R,
								partikel[i].x-1.0f*carrom.R,partikel[i].y+0f*carrom.R);
					line(partikel[i].x+0f*carrom.R,partikel[i].y+0.7f*carrom.R,
								partikel[i].x+0f*carrom.R,partikel[i].y+1.0f*carrom.R);
					line(partikel[i].x+0f*carrom.R,partikel[i].y-0.7f*carrom.R,
								partikel[i].x+0f*carrom.R,partikel[i].y-1.0f*carrom.R);
				}
				if(teilbar_2[0]>=2)
				{
					float cosi = cos(PI*0.25f);
					float sini = sin(PI*0.25f);
					line(partikel[i].x+0.7f*cosi*carrom.R,partikel[i].y+0.7f*sini*carrom.R,
								partikel[i].x+cosi*carrom.R,partikel[i].y+sini*carrom.R);
					line(partikel[i].x-0.7f*cosi*carrom.R,partikel[i].y-0.7f*sini*carrom.R,
								partikel[i].x-cosi*carrom.R,partikel[i].y-sini*carrom.R);
					float cosa = cos(PI*0.75f);
					float sina = sin(PI*0.75f);
					line(partikel[i].x+0.7f*cosa*carrom.R,partikel[i].y+0.7f*sina*carrom.R,
								partikel[i].x+cosa*carrom.R,partikel[i].y+sina*carrom.R);	
					line(partikel[i].x-0.7f*cosa*carrom.R,partikel[i].y-0.7f*sina*carrom.R,
								partikel[i].x-cosa*carrom.R,partikel[i].y-sina*carrom.R);								
				}
				if(teilbar_2[0]>=3)
				{
					float cosi = cos(PI*0.125f);
					float sini = sin(PI*0.125f);
					line(partikel[i].x+0.7f*cosi*carrom.R,partikel[i].y+0.7f*sini*carrom.R,
								partikel[i].x+cosi*carrom.R,partikel[i].y+sini*carrom.R);
					line(partikel[i].x-0.7f*cosi*carrom.R,partikel[i].y-0.7f*sini*carrom.R,
								partikel[i].x-cosi*carrom.R,partikel[i].y-sini*carrom.R);
					float cosa = cos(PI*0.625f);
					float sina = sin(PI*0.625f);
					line(partikel[i].x+0.7f*cosa*carrom.R,partikel[i].y+0.7f*sina*carrom.R,
								partikel[i].x+cosa*carrom.R,partikel[i].y+sina*carrom.R);	
					line(partikel[i].x-0.7f*cosa*carrom.R,partikel[i].y-0.7f*sina*carrom.R,
								partikel[i].x-cosa*carrom.R,partikel[i].y-sina*carrom.R);
					float cosi2 = cos(-PI*0.125f);
					float sini2 = sin(-PI*0.125f);
					line(partikel[i].x+0.7f*cosi2*carrom.R,partikel[i].y+0.7f*sini2*carrom.R,
								partikel[i].x+cosi2*carrom.R,partikel[i].y+sini2*carrom.R);
					line(partikel[i].x-0.7f*cosi2*carrom.R,partikel[i].y-0.7f*sini2*carrom.R,
								partikel[i].x-cosi2*carrom.R,partikel[i].y-sini2*carrom.R);
					float cosa2 = cos(PI*0.375f);
					float sina2 = sin(PI*0.375f);
					line(partikel[i].x+0.7f*cosa2*carrom.R,partikel[i].y+0.7f*sina2*carrom.R,
								partikel[i].x+cosa2*carrom.R,partikel[i].y+sina2*carrom.R);	
					line(partikel[i].x-0.7f*cosa2*carrom.R,partikel[i].y-0.7f*sina2*carrom.R,
								partikel[i].x-cosa2*carrom.R,partikel[i].y-sina2*carrom.R);								
				}							
				if(teilbar_2[0]==4)
				{
					float cosi = cos(PI/16f);
					float sini = sin(PI/16f);
					line(partikel[i].x+0.7f*cosi*carrom.R,partikel[i].y+0.7f*sini*carrom.R,
								partikel[i].x+cosi*carrom.R,partikel[i].y+sini*carrom.R);
					line(partikel[i].x-0.7f*cosi*carrom.R,partikel[i].y-0.7f*sini*carrom.R,
								partikel[i].x-cosi*carrom.R,partikel[i].y-sini*carrom.R);

					float cosa = cos(PI*0.5625f);
					float sina = sin(PI*0.5625f);
					line(partikel[i].x+0.7f*cosa*carrom.R,partikel[i].y+0.7f*sina*carrom.R,
								partikel[i].x+cosa*carrom.R,partikel[i].y+sina*carrom.R);
					line(partikel[i].x-0.7f*cosa*carrom.R,partikel[i].y-0.7f*sina*carrom.R,
								partikel[i].x-cosa*carrom.R,partikel[i].y-sina*carrom.R);

					float cosi2 = cos(-PI/16f);
					float sini2 = sin(-PI/16f);
					line(partikel[i].x+0.7f*cosi2*carrom.R,partikel[i].y+0.7f*sini2*carrom.R,
								partikel[i].x+cosi2*carrom.R,partikel[i].y+sini2*carrom.R);
					line(partikel[i].x-0.7f*cosi2*carrom.R,partikel[i].y-0.7f*sini2*carrom.R,
								partikel[i].x-cosi2*carrom.R,partikel[i].y-sini2*carrom.R);

					float cosa2 = cos(-PI*0.5625f);
					float sina2 = sin(-PI*0.5625f);
					line(partikel[i].x+0.7f*cosa2*carrom.R,partikel[i].y+0.7f*sina2*carrom.R,
								partikel[i].x+cosa2*carrom.R,partikel[i].y+sina2*carrom.R);
					line(partikel[i].x-0.7f*cosa2*carrom.R,partikel[i].y-0.7f*sina2*carrom.R,
								partikel[i].x-cosa2*carrom.R,partikel[i].y-sina2*carrom.R);

					float cosi3 = cos(PI*0.1875f);
					float sini3 = sin(PI*0.1875f);
					line(partikel[i].x+0.7f*cosi3*carrom.R,partikel[i].y+0.7f*sini3*carrom.R,
								partikel[i].x+cosi3*carrom.R,partikel[i].y+sini3*carrom.R);
					line(partikel[i].x-0.7f*cosi3*carrom.R,partikel[i].y-0.7f*sini3*carrom.R,
								partikel[i].x-cosi3*carrom.R,partikel[i].y-sini3*carrom.R);

					float cosa3 = cos(PI*0.6875f);
					float sina3 = sin(PI*0.6875f);
					line(partikel[i].x+0.7f*cosa3*carrom.R,partikel[i].y+0.7f*sina3*carrom.R,
								partikel[i].x+cosa3*carrom.R,partikel[i].y+sina3*carrom.R);
					line(partikel[i].x-0.7f*cosa3*carrom.R,partikel[i].y-0.7f*sina3*carrom.R,
								partikel[i].x-cosa3*carrom.R,partikel[i].y-sina3*carrom.R);

					float cosi4 = cos(-PI*0.1875f);
					float sini4 = sin(-PI*0.1875f);
					line(partikel[i].x+0.7f*cosi4*carrom.R,partikel[i].y+0.7f*sini4*carrom.R,
								partikel[i].x+cosi4*carrom.R,partikel[i].y+sini4*carrom.R);
					line(partikel[i].x-0.7f*cosi4*carrom.R,partikel[i].y-0.7f*sini4*carrom.R,
								partikel[i].x-cosi4*carrom.R,partikel[i].y-sini4*carrom.R);

					float cosa4 = cos(-PI*0.6875f);
					float sina4 = sin(-PI*0.6875f);
					line(partikel[i].x+0.7f*cosa4*carrom.R,partikel[i].y+0.7f*sina4*carrom.R,
								partikel[i].x+cosa4*carrom.R,partikel[i].y+sina4*carrom.R);
					line(partikel[i].x-0.7f*cosa4*carrom.R,partikel[i].y-0.7f*sina4*carrom.R,
								partikel[i].x-cosa4*carrom.R,partikel[i].y-sina4*carrom.R);
				}	

				// 3ER- UND 5ER-PRIMFAKTOREN
				int[] restdreien = kep.primfaktor_anzahl[partikel[i].OBERTON_INDEX];
				
				// One factor 3 (harmonics 6, 12, 15) draws a 16-segment zigzag between 0.7R and R
				// with eight outer points; two (harmonics 9 and 18) draw a 32-segment one with
				// sixteen.
				if((restdreien[1]==1))
				{
					int psize = 16;
					for (int j = 0; j < psize; j+=2) {
								float x1 = cos(TWO_PI * j / psize);
								float y1 = sin(TWO_PI * j / psize);
								float x2 = cos(TWO_PI * (j+1) / psize);
								float y2 = sin(TWO_PI * (j+1) / psize);
								line(partikel[i].x+x1*0.7f*carrom.R,partikel[i].y+y1*0.7f*carrom.R,partikel[i].x+x2*carrom.R,partikel[i].y+y2*carrom.R);
					}		
					for (int j = 1; j < psize; j+=2) {
								float x1 = cos(TWO_PI * j / psize);
								float y1 = sin(TWO_PI * j / psize);
								float x2 = cos(TWO_PI * (j+1) / psize);
								float y2 = sin(TWO_PI * (j+1) / psize);
								line(partikel[i].x+x1*carrom.R,partikel[i].y+y1*carrom.R,partikel[i].x+x2*0.7f*carrom.R,partikel[i].y+y2*0.7f*carrom.R);
					}										
				}

				if((restdreien[1]==2))
				{
					int psize = 32;
					for (int j = 0; j < psize; j+=2) {
								float x1 = cos(TWO_PI * j / psize);
								float y1 = sin(TWO_PI * j / psize);
								float x2 = cos(TWO_PI * (j+1) / psize);
								float y2 = sin(TWO_PI * (j+1) / psize);
								line(partikel[i].x+x1*0.7f*carrom.R,partikel[i].y+y1*0.7f*carrom.R,partikel[i].x+x2*carrom.R,partikel[i].y+y2*carrom.R);
					}		
					for (int j = 1; j < psize; j+=2) {
								float x1 = cos(TWO_PI * j / psize);
								float y1 = sin(TWO_PI * j / psize);
								float x2 = cos(TWO_PI * (j+1) / psize);
								float y2 = sin(TWO_PI * (j+1) / psize);
								line(partikel[i].x+x1*carrom.R,partikel[i].y+y1*carrom.R,partikel[i].x+x2*0.7f*carrom.R,partikel[i].y+y2*0.7f*carrom.R);
					}										
				}
				
				// One factor 5 (harmonics 5, 10, 15) draws 16 dots at 0.83R.
				if((restdreien[2]==1))
				{
					int psize = 32;
					for (int j = 0; j < psize; j+=2) {
								float x1 = cos(TWO_PI * (j+0f) / psize);
								float y1 = sin(TWO_PI * (j+0f) / psize);
								point(partikel[i].x+x1*0.83f*carrom.R,partikel[i].y+y1*0.83f*carrom.R);
					}		
				}
				}

    	}
    	// Forces for all particles are set before any particle steps, so within a substep every
    	// particle sees the same positions.
    	for(int i = 0; i<DURCHLAUF_ZUSATZ; i++)
			{
    			for(int j = 0; j<partikel.length/2; j++)
    			{  
    				// BERECHNE KRAFTVEKTOR
    				float Fx = 0;
    				float Fy = 0;
    				float RAD = carrom.R;

    				// Walls are springs of stiffness 6000 with damping 0.2, acting only past the
    				// edge minus one radius.
    				if((partikel[j].x<-HSIMBREITE+RAD))
    				{
    					Fx = Fx-(6000*(partikel[j].x-(-HSIMBREITE+RAD)) + 0.2f*partikel[j].vx);
    				}
    				if((partikel[j].x>HSIMBREITE-RAD))
    				{
    					Fx = Fx-(6000*(partikel[j].x-(HSIMBREITE-RAD)) + 0.2f*partikel[j].vx);
    				}
    				if((partikel[j].y<-HSIMHOEHE+RAD))
    				{
    					Fy = Fy-(6000*(partikel[j].y-(-HSIMHOEHE+RAD)) + 0.2f*partikel[j].vy);
    				}
    				if((partikel[j].y>HSIMHOEHE-RAD))
    				{
    					Fy = Fy-(6000*(partikel[j].y-(HSIMHOEHE-RAD)) + 0.2f*partikel[j].vy);
    				}
    				// Tether toward the partner at KOPPELKRAFT per unit of offset; the partner
    				// gets the opposite pull below.
    				float NeigungX = (partikel[j+partikel.length/2].x-partikel[j].x);
    				float NeigungY = (partikel[j+partikel.length/2].y-partikel[j].y);
    				Fx = Fx+NeigungX*KOPPELKRAFT;
    				Fy = Fy+NeigungY*KOPPELKRAFT;
    				// PARTIKEL SOLLEN MAUSBEWEGUNG NICHT IMMER NUR ABPRALLEN, SONDERN "MITNEHMEN"
    				partikel[j].aktualisiereF(Fx,Fy,mouseFx,mouseFy,MAUSX,MAUSY);

    			}
    			for(int j = partikel.length/2; j<partikel.length; j++)
    			{  
    				// BERECHNE KRAFTVEKTOR
    				float Fx = 0;
    				float Fy = 0;
    				float NeigungX = (partikel[j-partikel.length/2].x-partikel[j].x);
    				float NeigungY = (partikel[j-partikel.length/2].y-partikel[j].y);
    				Fx = Fx+NeigungX*KOPPELKRAFT;
    				Fy = Fy+NeigungY*KOPPELKRAFT;

    				// ZUFALLSSTÖSSE FÜR DEN DISSONANTESTEN UND GELEGENTLICH FÜR ANDERE
						if(guete!=null)
						{
  					if( (j<18) && ((j==guete.index_schlechtester)||(zufall.nextInt(100000)<10)) )
  					{
    					Fx += 10*guete.DISSO[j]*(zufall.nextInt(1001)-500);
    					Fy += 10*guete.DISSO[j]*(zufall.nextInt(1001)-500);
  					}
  					// In the end phase the partner of the most dissonant piece (partner index =
  					// piece index + 19), and about once in ten thousand substeps any partner, gets
  					// a random force of up to ±5000·DISSO per axis, which the tether passes on to
  					// the piece.
  					if( (j>=19) && (j<37) && ((j-19==guete.index_schlechtester)||(zufall.nextInt(100000)<10)) )
  					{
   	 				Fx += 10*guete.DISSO[j-19]*(zufall.nextInt(1001)-500);
    					Fy += 10*guete.DISSO[j-19]*(zufall.nextInt(1001)-500);
  					}
						}
    				partikel[j].aktualisiereFkoppel(Fx,Fy);

    			}
    			// Steps every particle, partners included.
    			for(int j = 0; j<partikel.length; j++)
    			{
    				partikel[j].zeitschritt();

    			}

    		}

    		// Every tenth frame copies each particle's position into posalt where it changed.
    		if((ZAEHLER%10)==0)
    		{
    			for(int i = 0; i<partikel.length; i++)
    			{
    				if((posalt[i][0]!=partikel[i].x)||(posalt[i][1]!=partikel[i].y))
    				{
    					posalt[i][0] = partikel[i].x;
							posalt[i][1] = partikel[i].y;
							if((guete!=null))
							{
 
								if((i!=18)&&(i!=37))
								{
		    					if(i<9)
		    					{
		    						float xneu = partikel[i].x;
		    						float yneu = partikel[i].y;
		    						float[][] neuspots = ausloeschung.drei[i].xy;
		    						for(int k = 0; k<neuspots.length; k++)
		    						{
		    						}
		    					}
			    				else if(i<18)
			    				{
		    						float xneu = partikel[i].x;
		    						float yneu = partikel[i].y;
		    						float[][] neuspots = ausloeschung.drei[i%9].xy;
		    						for(int k = 0; k<neuspots.length; k++)
		    						{
		    						}
			    				}
								}

							}
    				}
    			}
    		}
    		
    		// scale(1,−1) makes the text upright: white's score sits near the top-left corner with
    		// black's beside it, and after rotate(PI) both appear again upside down near the
    		// bottom-right corner. In phase 4 the leader's number is enlarged.
    		pushMatrix();
			scale(1,-1);	
			fill(255);
			textSize(14);
			if(SPIELENDE_INDIKATOR==4) { if(PUNKTE_WEISS>PUNKTE_SCHWARZ) { textSize(22); } }
			text(PUNKTE_WEISS+"",0+1*carrom.R-HSIMBREITE,0+2*carrom.R-HSIMHOEHE); 
			fill(0);
			textSize(14);
			if(SPIELENDE_INDIKATOR==4) { if(PUNKTE_WEISS<PUNKTE_SCHWARZ) { textSize(22); } }
			text(PUNKTE_SCHWARZ+"",0+3*carrom.R-HSIMBREITE,0+2*carrom.R-HSIMHOEHE); 
			rotate(PI);
			fill(255);
			textSize(14);
			if(SPIELENDE_INDIKATOR==4) { if(PUNKTE_WEISS>PUNKTE_SCHWARZ) { textSize(22); } }
			text(PUNKTE_WEISS+"",0+1*carrom.R-HSIMBREITE,0+2*carrom.R-HSIMHOEHE); 
			fill(0);
			textSize(14);
			if(SPIELENDE_INDIKATOR==4) { if(PUNKTE_WEISS<PUNKTE_SCHWARZ) { textSize(22); } }
			text(PUNKTE_SCHWARZ+"",0+3*carrom.R-HSIMBREITE,0+2*carrom.R-HSIMHOEHE); 
			popMatrix();
    		
    		ZAEHLER++;
  }

  /**
   * One circle per harmonic not yet scored, of radius (i+1)·0.1·VSCHALL, the distance sound
   * travels in (i+1) tenths of a second; with VSCHALL 343 the radii run 34.3, 68.6, up to 308.7.
   */
  public void drawZehntelsekundenradien()
  {
    noFill();
    stroke(39,109,86);
		for(int i = 0; i<9; i++)
		{
			if(PLANET_WAR_AN_KOLLISION_BETEILIGT[i]) { continue; }
			float radius = (i+1)*0.1f*VSCHALL;
  		ellipse(0,0,2f*radius,radius*2f);
		}
  }

  // FEHLER ALS NEGATIVE QUALITÄT
  public double berechneFehler(int[][] verlauf)
  {
    // Minimising this error means maximising berechneQualitaet.
    return -berechneQualitaet(verlauf);
  }

  // FEHLER NACH KONTRAPUNKTREGELN, VERLÄUFE SPALTENWEISE VORWÄRTS UND RÜCKWÄRTS GELESEN
  public double berechneFehler_alt(int[][] verlauf)
  {
    // Counterpoint error: collects the occupied patterns, reads them column by column top to
    // bottom (vorwaerts) and bottom to top (rueckwaerts) skipping rests, and sums kontra over
    // consecutive triad pairs starting at offsets 0, 1 and 2, wrapping indices. At least one slot
    // must be occupied, as belegt[0] is read.
    int anz = 0;
    for(int i = 0; i<verlauf.length; i++) { if(verlauf[i]!=null) { anz++; } }
    int[][] belegt = new int[anz][];
    anz = 0;
    for(int i = 0; i<verlauf.length; i++) { if(verlauf[i]!=null) { belegt[anz] = verlauf[i]; anz++; } }
    int anz_noten = 0;
    for(int i = 0; i<belegt.length; i++)
    {
      for(int k = 0; k<belegt[i].length; k++) { if(belegt[i][k]>=0) { anz_noten++; } }
    }
    int[] vorwaerts = new int[anz_noten];
    int index = 0;
    for(int k = 0; k<belegt[0].length; k++)
    {
      for(int i = 0; i<belegt.length; i++)
      {
        if(belegt[i][k]>=0) { vorwaerts[index] = belegt[i][k]; index++; }
      }
    }
    // The same notes in the other order, so its length equals index.
    int[] rueckwaerts = new int[index];
    int index2 = 0;
    for(int k = 0; k<belegt[0].length; k++)
    {
      for(int i = belegt.length-1; i>=0; i--)
      {
        if(belegt[i][k]>=0) { rueckwaerts[index2] = belegt[i][k]; index2++; }
      }
    }
    double fehler = 0;
    int nv = vorwaerts.length;
    int nr = rueckwaerts.length;
    for(int i = 0; i<nv-3; i+=3)
    {
      fehler += kontra(vorwaerts[i%nv],vorwaerts[(i+1)%nv],vorwaerts[(i+2)%nv],vorwaerts[(i+3)%nv],vorwaerts[(i+4)%nv],vorwaerts[(i+5)%nv]);
    }
    for(int i = 0; i<nr-3; i+=3)
    {
      fehler += kontra(rueckwaerts[i%nr],rueckwaerts[(i+1)%nr],rueckwaerts[(i+2)%nr],rueckwaerts[(i+3)%nr],rueckwaerts[(i+4)%nr],rueckwaerts[(i+5)%nr]);
    }
    for(int i = 1; i<nv-2; i+=3)
    {
      fehler += kontra(vorwaerts[i%nv],vorwaerts[(i+1)%nv],vorwaerts[(i+2)%nv],vorwaerts[(i+3)%nv],vorwaerts[(i+4)%nv],vorwaerts[(i+5)%nv]);
    }
    for(int i = 1; i<nr-2; i+=3)
    {
      fehler += kontra(rueckwaerts[i%nr],rueckwaerts[(i+1)%nr],rueckwaerts[(i+2)%nr],rueckwaerts[(i+3)%nr],rueckwaerts[(i+4)%nr],rueckwaerts[(i+5)%nr]);
    }
    for(int i = 2; i<nv-1; i+=3)
    {
      fehler += kontra(vorwaerts[i%nv],vorwaerts[(i+1)%nv],vorwaerts[(i+2)%nv],vorwaerts[(i+3)%nv],vorwaerts[(i+4)%nv],vorwaerts[(i+5)%nv]);
    }
    for(int i = 2; i<nr-1; i+=3)
    {
      fehler += kontra(rueckwaerts[i%nr],rueckwaerts[(i+1)%nr],rueckwaerts[(i+2)%nr],rueckwaerts[(i+3)%nr],rueckwaerts[(i+4)%nr],rueckwaerts[(i+5)%nr]);
    }
    return fehler;
  }

  // SUMME DER KLEINSTEN ABSTÄNDE ALLER VERLAUFSPAARE ÜBER ALLE ZYKLISCHEN VERSCHIEBUNGEN
  public double berechneQualitaet(int[][] verlauf)
  {
    // Sum over all pairs of occupied patterns of the smallest Euclidean distance between one and
    // any cyclic shift of the other, so a rotated copy adds nothing. Fewer than two occupied
    // patterns give 0; rows are read by the later row's length, which is 30 for every VERLAUF row.
    int anz = 0;
    for(int i = 0; i<verlauf.length; i++) { if(verlauf[i]!=null) { anz++; } }
    int[][] belegt = new int[anz][];
    anz = 0;
    for(int i = 0; i<verlauf.length; i++) { if(verlauf[i]!=null) { belegt[anz] = verlauf[i]; anz++; } }
    double qualitaet = 0;
    for(int a = 0; a<belegt.length-1; a++)
    {
      for(int b = a+1; b<belegt.length; b++)
      {
        double minimum = Double.MAX_VALUE;
        for(int v = 0; v<belegt[b].length; v++)
        {
          double summe = 0;
          for(int k = 0; k<belegt[b].length; k++)
          {
            // Example: a = [60, −1], b = [−1, 60]: shift 0 gives differences −61 and 61, distance
            // ≈ 86.3; shift 1 gives 0 and 0, so the pair adds 0.
            int diff = belegt[b][(k+v)%belegt[b].length]-belegt[a][k];
            summe += diff*diff;
          }
          double abstand = Math.sqrt(summe);
          if(abstand<minimum) { minimum = abstand; }
        }
        qualitaet += minimum;
      }
    }
    return qualitaet;
  }

  public boolean kons(int a, int b)
  {
    // Intervals modulo the octave of 0, 3, 4, 5, 7, 8 or 9 semitones count as consonant: 60 and 67
    // do, 60 and 62 don't.
    int intervall = abs(b-a)%12;
    return (intervall==0)||(intervall==3)||(intervall==4)||(intervall==5)||(intervall==7)||(intervall==8)||(intervall==9);
  }

  public boolean kons(int a, int b, int c)
  {
    return kons(a,b) && kons(a,c) && kons(b,c);
  }

  // ZÄHLT DISSONANTE KLÄNGE UND PARALLELE FORTSCHREITUNGEN ZWISCHEN ZWEI DREIKLÄNGEN
  public int kontra(int a1, int a2, int a3, int b1, int b2, int b3)
  {
    // 1 if both triads are dissonant, plus 1 for each voice pair where both voices move by a
    // multiple of 7 semitones (zero included) and the pair's first voice does move. Example:
    // (60,64,67) to (67,64,74): voices 1-2 count (7 and 0), voices 1-3 count (7 and 7), voices 2-3
    // don't as voice 2 stays; the second triad is dissonant but the first isn't, giving 2.
    int anzahl = 0;
    if(!kons(a1,a2,a3) && !kons(b1,b2,b3)) { anzahl = 1; }
    if((a1!=b1) && (abs(b1-a1)%7==0) && (abs(b2-a2)%7==0)) { anzahl++; }
    if((a1!=b1) && (abs(b1-a1)%7==0) && (abs(b3-a3)%7==0)) { anzahl++; }
    if((a2!=b2) && (abs(b2-a2)%7==0) && (abs(b3-a3)%7==0)) { anzahl++; }
    return anzahl;
  }

  public String[] zerlegeZeilen(String str)
  {
    // Splits at '\n', keeping each newline with its line: "a\nb" gives ["a\n", "b"] and "a\n"
    // gives ["a\n", ""].
    int count = 0;
    for(int i = 0; i<str.length(); i++)
    {
      if(str.charAt(i)=='\n') { count++; }
    }
    String[] str2 = new String[count+1];
    int[] indizes = new int[count];
    count = 0;
    for(int i = 0; i<str.length(); i++)
    {
      if(str.charAt(i)=='\n') { indizes[count] = i; count++; }
    }
    int start = 0;
    for(int i = 0; i<indizes.length; i++)
    {
      str2[i] = str.substring(start,indizes[i]+1);
      start = indizes[i]+1;

    }
    str2[str2.length-1] = str.substring(start,str.length());
    return str2;
  }

  public void initParam(String[] zeilen)
  {
    // Trims lines in place, skips lines of at most one character or starting with '#', and splits
    // every other line at its first space into name and value. A line without a space gets an
    // empty value. The result replaces the field parameter.
    for(int i = 0; i<zeilen.length; i++)
    {
      zeilen[i] = zeilen[i].trim();
    }
    int countlines = 0;
    for(int i = 0; i<zeilen.length; i++)
    {
      if((zeilen[i].length()<=1)||(zeilen[i].charAt(0)=='#')) continue;
      countlines++;
    }
    String[][] parameter = new String[countlines][2];
    countlines = 0;
    for(int i = 0; i<zeilen.length; i++)
    {
      if((zeilen[i].length()<=1)||(zeilen[i].charAt(0)=='#')) continue;
      int zeichenzaehler = 0;
      while(zeichenzaehler<zeilen[i].length())
      {
        if(zeilen[i].charAt(zeichenzaehler)==' ') break;
        zeichenzaehler++;
      }
      parameter[countlines][0] = zeilen[i].substring(0,zeichenzaehler).trim();
      parameter[countlines][1] = zeilen[i].substring(zeichenzaehler,zeilen[i].length()).trim();
      println(parameter[countlines][0]+":"+parameter[countlines][1]);
      countlines++;
    }
    this.parameter = parameter;
  }

  public void setzeParameter()
  {
    // Reads parameter.txt with loadStrings; a name absent from the file leaves its value 0, or
    // null for strings.
    String[] zeilen = loadStrings("parameter.txt");
    initParam(zeilen);
		BG_ROT = setzeIntParameter("BG_ROT");
    BG_GRUEN = setzeIntParameter("BG_GRUEN");
    BG_BLAU = setzeIntParameter("BG_BLAU");
    println("Hintergrundfarbe R="+BG_ROT+" G="+BG_GRUEN+" B="+BG_BLAU);
    VSCHALL = setzeFloatParameter("VSCHALL");
    println("Schallgeschwindigkeit: "+VSCHALL+" m/2");
    WFS_PORT = setzeIntParameter("WFS_PORT");
    WFS_IP = setzeStringParameter("WFS_IP");
    BRAUM = setzeFloatParameter("BRAUM");
    TRAUM = setzeFloatParameter("TRAUM");
    println("Parameter für Wellensyntheseanlage:");
    println("WFS_IP = "+WFS_IP);
    println("WFS_PORT = "+WFS_PORT);
    println("Raumbreite = "+BRAUM);
    println("Raumtiefe  = "+TRAUM);
    RMAX = setzeFloatParameter("RMAX");
    println("Maximaler Radius RMAX im virtuellen Schallraum: "+RMAX);
    ANZAHL_PARTIKEL = setzeIntParameter("ANZAHL_PARTIKEL");
    FRAME_RATE = setzeIntParameter("FRAME_RATE");
  }

  public String setzeStringParameter(String name)
  {
    String s = null;
    // The first matching name wins; null if none matches.
    for(int i = 0; i<parameter.length; i++)
    {
      if(!parameter[i][0].trim().equals(name)) continue;
      println("Parameter "+name+" = "+parameter[i][1].trim());
      s = parameter[i][1].trim();
      break;
    }
    return s;
  }

  public float setzeFloatParameter(String name)
  {
    String s = setzeStringParameter(name);
    return (s!=null) ? (float)Double.parseDouble(s) : 0.f;
  }

  public double setzeDoubleParameter(String name)
  {
    String s = setzeStringParameter(name);
    return (s!=null) ? Double.parseDouble(s) : 0.;
  }

  public int setzeIntParameter(String name)
  {
    String s = setzeStringParameter(name);
    // Parsed as double, then truncated: "30.7" gives 30. Non-numeric text throws
    // NumberFormatException.
    return (s!=null) ? (int)Double.parseDouble(s) : 0;
  }

  @Override
  public void mouseDragged()
  {
    // Screen to world coordinates: origin at the centre, y up through the negative YSCALE. The
    // velocity is the move since dmouseX/dmouseY times 5000; one pixel at XSCALE 9.6 gives about
    // 521.
    float POSX = (mouseX-HBREITE)/XSCALE;
    float POSY = (mouseY-HHOEHE)/YSCALE;
    float POSXS = (dmouseX-HBREITE)/XSCALE;
    float POSYS = (dmouseY-HHOEHE)/YSCALE;
    float vx = (POSX-POSXS)*5000;
    float vy = (POSY-POSYS)*5000;
    mouseFx = vx;
    mouseFy = vy;
    MAUSX = POSX;
    MAUSY = POSY;
    GESCHOSSEN = true;
  }

  @Override
  public void mouseReleased()
  {
    // Parks the pointer twice the board size away, so no piece lies under it and the push stops.
    MAUSX = SIMBREITE*-2;
    MAUSY = SIMHOEHE*-2;
    // A release starts an evaluation only if none is running, a mover's piece was under the
    // pointer and a drag took place; KORONA and the queen flag are reset for the new hit.
    if( (!BEGINNE_AUSWERTUNG)&&(SCHUSS_OK)&&(GESCHOSSEN))
    {
    	QUEEN_BETEILIGT = false;
      synchronized(KORONA) { KORONA.clear(); }
      BEGINNE_AUSWERTUNG = true;
    }
  }

  /**
   * World x to pixels from the left edge: x = −HSIMBREITE gives 0.
   */
  public float tX(float x) // FALLS XVERSCHIEBUNG -> HIER
  {
    return (HSIMBREITE + x)*XSCALE;
  }

  public float tY(float y)
  {
  	// Returns y unchanged.
  	return y;
  }

  public float tSize(float size)
  {
    // World length to pixels.
    return size*XSCALE;
  }


}
