package pl.quanenex.kubus1.dragdrop;

/**
 * Interfejs do obsługi zmiany liczby elementów na obszarze docelowym
 * 
 */
public interface SourceOccupyListener {
	
	/**
	 * Metoda zostanie wywołana po każdej zmianie liczby elementów na obszarze docelowym
	 * 
	 * @param elements - ilość elementów, jakie obecnie się tam znajdują 
	 */
	void onOccupyChange(int elements);
}
