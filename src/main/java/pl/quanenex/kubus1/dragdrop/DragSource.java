package pl.quanenex.kubus1.dragdrop;

import android.view.View;

/**
 * Interfejs określa kod obiektów, z których możemy przenosić obiekty
 * za pomocą klasy {@link DragController}. Ten interfejs musi być implementowany
 * przez obiekty kontrolowane przez {@link DragController}.
 *
 */
public interface DragSource {

	/**
	 * Zwraca informację, czy dany obiekt pozwala na przenoszenie innych obiektów za 
	 * pomocą metody drag.
	 * 
	 * @return true jeśli można przenosić dany obiekt metodą drag, false w przeciwnym razie 
	 */
	boolean allowDrag();
	
	/**
	 * Metoda wywoływana, kiedy drop jest zakończony.
	 * 
	 * @param target - widok, na który upuszczono obiekt (może być null)
	 * @param success - czy target akceptuje drop
	 */
	void onDropCompleted(View target, boolean success);
	
	/**
	 * Ustawia kontroler obsługujący przeciąganie.
	 * @param dragger {@link DragController} obsługujący przeciąganie
	 */
	void setDragController(DragController dragger);
	
	/**
	 * Zwraca identyfikator tego źródła przeciągania.
	 * 
	 * @return identyfikator źródła
	 */
	int getIdentifier();
	
	/**
	 * @see DragSource#getIdentifier()
	 * @param identifier
	 */
	void setIdentifier(int identifier);
	
	/**
	 * Ustawia identyfikator źródła elementu przeciąganego
	 * @param srcIdentifier
	 */
	void setSourceIdentifier(int srcIdentifier);

	/**
	 * Zwraca identyfikator źródła elementu przeciąganego
	 * @return identyfikator źródła
	 */
	int getSourceIdentifier();
}
