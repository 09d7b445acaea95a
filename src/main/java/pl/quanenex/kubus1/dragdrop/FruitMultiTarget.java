package pl.quanenex.kubus1.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Źródło i miejsce do umieszczania przeciąganych obiektów.
 * Obszar docelowy może na raz przechowywać kilka obiektów,
 * maksymalnie 3.
 * 
 */
public class FruitMultiTarget extends ImageView implements DropTarget, DragSource {
	
	/**
	 * Obszar docelowy umożliwia przechowywanie jednocześnie maksymalnie 3 przedmiotów.
	 */
	private static final int CAPACITY = 3;
	
	private DragController mDragController;
	
	/**
	 * Tablica, która przechowuje rysunki przedmiotów umieszczonych na obszarze docelowym.
	 */
	private Bitmap[] bitmaps = new Bitmap[CAPACITY];
	
	/**
	 * Tablica, która przechowuje identyfikatory przedmiotów umieszczonych na obszarze docelowym.
	 */
	private Integer[] sources = new Integer[CAPACITY];
	
	/**
	 * Tablica, w której przechowywane są obszary przedmiotów umieszczonych na obszarze docelowym.
	 * Obszary znajdują się w odniesieniu do całego obszaru docelowego.
	 * 
	 */
	private Rect[] areas = new Rect[CAPACITY];
	
	/**
	 * Slot index chosen by the last getBitmapByCoords call, or -1.
	 */
	private int last_selected = -1;
	
	/**
	 * Slot currently being dragged out. onDraw skips it and acceptDrop uses it; -1 means none.
	 */
	private int being_dragged = -1;
	
	/**
	 * Count of non-null entries in sources, refreshed after each add or remove.
	 */
	private int elements = 0;

	/**
	 * Słuchacz informowany o zmianie liczby przedmiotów na obszarze docelowym.
	 */
	protected SourceOccupyListener occupy_listener = null;
	
	public FruitMultiTarget(Context context) {
		super(context);
	}

	public FruitMultiTarget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSourceOccupyListener(SourceOccupyListener listener) {
		occupy_listener = listener;
	}
	
	/**
	 * Obsługuje dodawanie przedmiotu do tablicy
	 * 
	 * @param table
	 * @param object
	 */
	private void addToTable(Object[] table, Object object) {
		// Items fill the first free slot. Slot index decides the position drawn in onDraw, so a
		// removed middle item leaves a gap that the next drop fills.
		int index = getFirstNullElement(table);
		if (index >= 0)
			table[index] = object;
	}
	
	/**
	 * Metoda usuwająca przedmiot z tablicy
	 * 
	 * @param table
	 * @param index
	 */
	private void removeFromTable(Object[] table, int index) {
		if (index >= 0)
			table[index] = null;
	}
	
	/**
	 * Metoda pobierająca indeks pierwszego pustego elementu z tablicy
	 * 
	 * @param table
	 * @return indeks lub -1
	 */
	private int getFirstNullElement(Object[] table) {
		for (int i = 0; i < table.length; i++) {
			if (table[i] == null)
				return i;
		}
		return -1;
	}
	
	/**
	 * Metoda pobierająca ilość elementów tablicy nie będących wartościami null
	 * 
	 * @param table
	 * @return liczba elementów
	 */
	private int getTableLength(Object[] table) {
		int total = 0;
		for (int i = 0; i < table.length; i++) {
			if (table[i] != null)
				total++;
		}
		return total;
	}
	
	/**
	 * Z tego widoku można przeciągać przedmioty
	 * 
	 * @return zawsze true
	 */
	@Override
	public boolean allowDrag() {
		return true;
	}
	
	/**
	 * Zwraca wszystkie identyfikatory źródeł
	 * 
	 * @return tablica identyfikatorów
	 */
	public Integer[] getSources() {
		return sources;
	}
	
	/**
	 * Nie wyznacza miejsca upuszczenia.
	 * 
	 * @return zawsze null
	 */
	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	/**
	 * Ustawia odwołanie do {@link DragController}.
	 */
	@Override
	public void setDragController(DragController mDragController) {
		this.mDragController = mDragController;
	}
	
	public DragController getDragController()
	{
		return mDragController;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Informuje słuchacza o zmianie ilości elementów na obszarze docelowym
	 */
	protected void tellSourceOccupyListener() {
		if (occupy_listener != null)
			occupy_listener.onOccupyChange(elements);
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		being_dragged = -1;
		if (success)
		{
			// Only when the drop succeeded is the dragged item removed from both bitmaps and
			// sources at the same index, so the two arrays stay aligned.
			removeFromTable(bitmaps, last_selected);
			removeFromTable(sources, last_selected);
			elements = getTableLength(sources);
			tellSourceOccupyListener();
			setVisibility(VISIBLE);
			invalidate();
		}
		else
		{
			setVisibility(VISIBLE);
			invalidate();
		}
		if (target != null)
			target.setVisibility(VISIBLE);
	}

	@Override
	public int getIdentifier() {
		return -1;
	}

	@Override
	public void setIdentifier(final int identifier) {		
	}

	@Override
	public void setSourceIdentifier(final int identifier) {		
	}
	
	@Override
	public int getSourceIdentifier() {		
		int out = -1;
		try {
			// If last_selected is -1 or the slot is empty, the exception is swallowed and -1 is
			// returned.
			out = sources[last_selected];
		} catch (Exception e) {}
		return out;
	}
	
	/**
	 * Umieszcza przedmiot na obszarze docelowym
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		// The bitmap is copied because DragView recycles its own bitmap when it is detached.
		addToTable(bitmaps, dragView.getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		addToTable(sources, source.getIdentifier());
		elements = getTableLength(sources);
		tellSourceOccupyListener();
		invalidate();
	}

	@Override
	public void onDragEnter(final DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(final DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(final DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public boolean acceptDrop(final DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Rejects dropping an item back onto the slot it came from, and any drop when all 3 slots
		// are full.
		return (being_dragged < 0 || source.getSourceIdentifier() != sources[ being_dragged ].intValue()) && getTableLength(bitmaps) < CAPACITY;
	}

	@Override
	public boolean empty() {
		// Despite its name, this returns true while at least one slot is still free.
		return getTableLength(bitmaps) < CAPACITY;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas canvas) 
	{
		float offsetX = 0.1f;
		float offsetY = 0.2f;
		
		// Hit areas are rebuilt on every draw. Hit-testing therefore reflects only the last drawn
		// layout, and the skipped dragged slot has no area.
		areas = new Rect[CAPACITY];		
		
		try
		{

			// Rysujemy tablicę w odwrotnej kolejności
			for (int i = bitmaps.length - 1; i >= 0; i--)
			{
				// Nie rysujemy tu tego na co kliknęliśmy, to będziemy przeciągać
				if (i == being_dragged)
					continue;
					
				Bitmap b = bitmaps[i];
				
				if (b != null)
				{
					int x = 0;
					int y = 0;
					
					switch( i ) {
					case 0: // Na dole, wyśrodkowany
						// Slot 0 sits bottom-centred, 10% of the height above the bottom edge.
						// offsetX is reused here as a vertical margin.
						y = (int)(getHeight() - (getHeight() * offsetX) - b.getHeight());
						x = (getWidth() / 2) - (b.getWidth() / 2);
						break;
					case 1: // Do lewego górnego obszaru
						y = (int)(getHeight() * offsetY); 
						x = (int)((getWidth() * offsetX));
						break;
					case 2: // Do prawego górnego obszaru
						y = (int)(getHeight() * offsetY); 
						x = (int)((getWidth() - (getWidth() * offsetX)) - b.getWidth()); 
						break;
					default: // Dla pozostałych współrzędne 0, 0
						break;						
					}
					areas[ i ] = createRect(b, x, y);
					canvas.drawBitmap(b, x, y, null);
				}				
			}		
		} catch (Exception ex) { ex.printStackTrace(); }
		// Drawn after the items, so any ImageView drawable covers them.
		super.onDraw(canvas);
	}


	private Rect createRect(final Bitmap b, final int startX, final int startY) {
		final Rect rect = new Rect();
		rect.left = startX;
		rect.top = startY;
		rect.bottom = b.getHeight() + startY;
		rect.right = b.getWidth() + startX;
		return rect;
	}
	
	/**
	 * Sprawdza, do którego obszaru należy podany punkt
	 * 
	 * @param x
	 * @param y
	 * @return indeks obszaru lub -1
	 */
	private int getLastSelected(final int x, final int y) {
		int out = -1;
		// With overlapping areas, the lowest index wins, even though onDraw paints slot 0 last, on
		// top.
		for (int i = 0; i < areas.length; i++)
		{
			if (areas[ i ] != null && areas[ i ].contains(x, y))
				return i;
		}
		return out;
	}
	
	/**
	 * Zwraca kopię bitmapy ostatnio wybranego elementu
	 * 
	 * @return kopia bitmapy
	 */
	public Bitmap getLastSelectedBitmap() {
		return bitmaps[ last_selected ].copy(Bitmap.Config.ARGB_8888, true);
	}
	
	/**
	 * Po współrzędnych określi bitmapę
	 * 
	 * @param x
	 * @param y
	 * @return bitmapa lub null
	 */
	public Bitmap getBitmapByCoords(int x, int y) {
		Bitmap out = null;
		
		try
		{
			last_selected = getLastSelected(x, y);
			// Selecting marks the slot as being dragged; onDropCompleted or onDropBack resets it
			// to -1.
			being_dragged = last_selected;
			out = getLastSelectedBitmap();
		}
		catch (Exception e) {}
		
		return out;
	}
	
	/**
	 * Zwróci obecny identyfikator źródła przedmiotu na zadanych współrzędnych
	 * 
	 * @param x
	 * @param y
	 * @return identyfikator lub -1
	 */
	public int getSourceIdByCoords(final int x, final int y) {
		int out = -1;
		try {
			// A miss gives index -1; the exception is swallowed and -1 is returned.
			out = sources[ getLastSelected(x, y) ];
		} catch (Exception e) {}
		return out;
	}
	
	/**
	 * Uzyskuje drawable ostatnio wybranego przedmiotu.
	 * 
	 * @return drawable lub null
	 */
	@Override
	public Drawable getDrawable()	{
		BitmapDrawable out = null;
		try {
			// A copy of the selected item, not the ImageView's own drawable; null when nothing is
			// selected.
			out = new BitmapDrawable(getResources(), getLastSelectedBitmap());
		} catch (Exception e) {}
		return out;
	}


	/**
	 * Wywoływane, gdy przeciągany przedmiot wraca na miejsce; przywraca jego rysowanie.
	 */
	@Override
	public void onDropBack(DragSource source, int[] coordinates, DragController dragController) {
		being_dragged = -1;
		invalidate();
	}	
}
