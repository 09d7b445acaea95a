package pl.quanenex.kubus1.dragdrop;

import android.graphics.Color;

import pl.quanenex.kubus1.R;

/**
 * Klasa reprezentująca właściwości owocu (kolor, identyfikatory). Umożliwia
 * określić najlepiej pasujący kolor z dostępnej listy.
 * 
 */
public class Fruits {

	/**
	 * Tablica identyfikatorów zasobów poszczególnych obrazów owoców 
	 */
	private static final int[] resIdentifers = {
			R.drawable.ananas, // 0
			R.drawable.arbuz, // 1
			R.drawable.banan, // 2
			R.drawable.brzoskwinia, // 3
			R.drawable.cytryna, // 4
			R.drawable.czeresnia, // 5
			R.drawable.dynia, // 6
			R.drawable.gruszka, // 7
			R.drawable.jablko1, // 8
			R.drawable.jablko2, // 9
			R.drawable.jezyna, // 10
			R.drawable.kiwi, // 11
			R.drawable.liczi, // 12
			R.drawable.malina, // 13
			R.drawable.mandarynka, // 14
			R.drawable.mango, // 15
			R.drawable.marchew, // 16
			R.drawable.pomarancza,	//17
			R.drawable.porzeczka, // 18
			R.drawable.poziomka, // 19
			R.drawable.sliwka, //20
			R.drawable.truskawka, // 21
			R.drawable.wino, // 22
			R.drawable.wisnia
	};
	
	/**
	 * Entry order must match resIdentifers, because getFruitById maps an index in one array to the
	 * same index in the other. The last constructor argument is the server id, which is index + 1.
	 */
	private static final Fruits[] fruitsToIdentifers = {
			new Fruits(Color.rgb(254, 246, 120), R.drawable.ananas, 1), 			// 0 - 1 Ananas
			new Fruits(Color.rgb(231, 87, 80), R.drawable.arbuz, 2), 				// 1 - 2 Arbuz
			new Fruits(Color.rgb(251, 230, 128), R.drawable.banan, 3), 				// 2 - 3 Banan
			new Fruits(Color.rgb(224, 102, 62), R.drawable.brzoskwinia, 4), 		// 3 - 4 Brzoskwinia
			new Fruits(Color.rgb(255, 195, 5), R.drawable.cytryna, 5), 				// 4 - 5 Cytryna
			new Fruits(Color.rgb(166, 4, 12), R.drawable.czeresnia, 6), 			// 5 - 6 Czereśnia
			new Fruits(Color.rgb(252, 168, 29), R.drawable.dynia, 7), 				// 6 - 7 Dynia
			new Fruits(Color.rgb(224, 194, 73), R.drawable.gruszka, 8), 			// 7 - 8 Gruszka
			new Fruits(Color.rgb(125, 164, 9), R.drawable.jablko1, 9), 				// 8 - 9 Jabłko
			new Fruits(Color.rgb(254, 42, 4), R.drawable.jablko2, 10), 				// 9 - 10  Jabłko
			new Fruits(Color.rgb(28, 31, 48), R.drawable.jezyna, 11), 				// 10 - 11 Jeżyna
			new Fruits(Color.rgb(151, 180, 0), R.drawable.kiwi, 12), 				// 11 - 12 Kiwi
			new Fruits(Color.rgb(233, 210, 191), R.drawable.liczi, 13), 			// 12 - 13 Liczi
			new Fruits(Color.rgb(185, 48, 51), R.drawable.malina, 14), 				// 13 - 14 Malina
			new Fruits(Color.rgb(225, 93, 12), R.drawable.mandarynka, 15), 			// 14 - 15 Mandarynka
			new Fruits(Color.rgb(236, 177, 64), R.drawable.mango, 16), 				// 15 - 16 Mango
			new Fruits(Color.rgb(236, 79, 0), R.drawable.marchew, 17), 				// 16 - 17 Marchew
			new Fruits(Color.rgb(245, 121, 24), R.drawable.pomarancza, 18), 		// 17 - 18 Pomarańcza
			new Fruits(Color.rgb(36, 49, 51), R.drawable.porzeczka, 19), 			// 18 - 19 Porzeczka
			new Fruits(Color.rgb(242, 35, 27), R.drawable.poziomka, 20), 			// 19 - 20 Poziomka
			new Fruits(Color.rgb(55, 62, 88), R.drawable.sliwka, 21), 				// 20 - 21 Śliwki
			new Fruits(Color.rgb(214, 34, 26), R.drawable.truskawka, 22), 			// 21 - 22 Truskawka
			new Fruits(Color.rgb(208, 222, 86), R.drawable.wino, 23), 				// 22 - 23 Winogrona
			new Fruits(Color.rgb(119, 6, 20), R.drawable.wisnia, 24) 				// 23 - 24 Wiśnie
	};

	/**
	 * Palette indexed by getNearestAvaibleColorId and getDefinedColorById; valid ids are 0 to 3.
	 */
	private static final int[] definedColors = {
			Color.rgb(247, 213, 108), Color.rgb(236, 130, 52), Color.rgb(245, 94, 17), Color.rgb(233, 54, 3)
	};
	
	public int color = 0;
	public int resIdentifer = 0;
	public int serverIdentifer = 0;
	
	/**
	 * @param color - Kolor owocu.
	 * @param resIdentifer - Identyfikator zasobu obrazu owocu.
	 * @param serverIdentifer - Identyfikator owocu na serwerze.
	 */
	public Fruits(final int color, final int resIdentifer, final int serverIdentifer) {
		this.color = color;
		this.resIdentifer = resIdentifer;
		this.serverIdentifer = serverIdentifer;
	}

	/**
	 * Pobiera elementy na podstawie identyfikatorów zasobów owoców.
	 * 
	 * @param input
	 * @return tablica owoców w tej samej kolejności co identyfikatory (null dla nieznanych)
	 */
	public static Fruits[] getFruitsByIdentifiers(final Integer[] input) {
		final Fruits[] out = new Fruits[input.length];
		for (int i = 0; i < input.length; i++)
			out[ i ] = getFruitById(input[ i ]);
		return out;
	}
	
	/**
     * Zwraca owoc z tablicy dostępnych owoców.
     * 
     * @param Id indeks w tablicy owoców
     * @return owoc pod podanym indeksem
     */
	public static Fruits getFruitFromFruitTable(int Id){
		// No bounds check; an Id outside 0 to 23 throws.
		return fruitsToIdentifers[Id];
	}
	
	/**
	 * Zwraca długość tablicy dostępnych owoców
	 * 
	 * @return Liczbę owoców w tablicy
	 */
	public static int getFruitsTableLength(){
		return fruitsToIdentifers.length;
	}

	/**
	 * Zwrócenie odpowiedniego koloru dla tagu
	 * 
	 * @param id Id wybranego koloru
	 * @return Kolor
	 */
	public static int getDefinedColorById(int id) {
		
		int res = -1; // Dla ujemnego id zwracane jest -1
		
		if(id >= 0){
			// Only negative ids are guarded; an id of 4 or more throws.
			res = definedColors[id];
		}
		
		return res;
	}

	/**
	 * Pobiera owoc na podstawie identyfikatora zasobu
	 * 
	 * @param id
	 * @return owoc lub null
	 */
	private static Fruits getFruitById(final int id) {
		
		// Linear search by resource id, returning the Fruits at the matching index.
		for (int i = 0; i < resIdentifers.length; i++)
		{
			if (resIdentifers[ i ] == id)
				return fruitsToIdentifers[ i ];
		}
		return null;
	}

	/**
	 * Metoda oblicza średni kolor podanych owoców i wybiera najbliższy
	 * z zdefiniowanych kolorów.
	 * 
	 * @param fruits - owoce do obliczenia
	 * @return indeks najbliższego zdefiniowanego koloru
	 */
	public static int getNearestAvaibleColorId(final Fruits[] fruits) {
		
		// A null element, for example from an unknown id in getFruitsByIdentifiers, throws here.
		// An empty array divides by zero.
		int selected = changeColorsToAveragedColor(fruits);

		float minDistance = Float.MAX_VALUE;
		int out = -1;
		for (int i = 0; i < definedColors.length; i++) {
			final float tmpDistance = getDistance(selected, definedColors[i]);
			// Strict less-than keeps the lower palette index on a tie.
			if (tmpDistance < minDistance) {
				minDistance = tmpDistance;
				out = i;
			}			
		}
		return out;
	}
	
	/**
	 * Zwraca kolor, stworzony ze średnich wartości innych kolorów
	 * 
	 * @return uśredniony kolor
	 */
	private static int changeColorsToAveragedColor(final Fruits[] input) {
		int red = 0, green = 0, blue = 0;
		for (final Fruits tmp : input)
		{			
			red += Color.red(tmp.color);
			green += Color.green(tmp.color);
			blue += Color.blue(tmp.color); 
		}
		
		// Integer division truncates. Example: reds 254 and 231 give 485/2 = 242.
		red /= input.length;
		green /= input.length;
		blue /= input.length;
		
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Metoda uzyskuje odległość między dwoma kolorami
	 * 
	 * @param colorOne
	 * @param colorTwo
	 * @return odległość float jako wartości dystansu między dwoma kolorami
	 */
	private static float getDistance(final int colorOne, final int colorTwo) {		
		final int redDistance = Color.red(colorOne) - Color.red(colorTwo);
		final int greenDistance = Color.green(colorOne) - Color.green(colorTwo);
		final int blueDistance = Color.blue(colorOne) - Color.blue(colorTwo);		
		
		// Plain Euclidean distance in RGB space. Example: a difference of (3, 4, 0) gives 5.
		return (float) Math.sqrt(Math.pow(redDistance, 2) + Math.pow(greenDistance, 2) + Math.pow(blueDistance, 2));
	}	
}
