package pl.renvivo.extended_library.cache;

/**
 * Interface służący do sprawdzenia stanu ładowania danych
 */
public interface LRUCachingListener<T> {

	/**
	 * Metoda informujaca ze następuje obsługa danych z adresu.
	 * @param url
	 * @param type
	 */
	void onLoadingBegin(String url,CacheManager.ReturnType type);
	/**
	 * Metoda wywoływana po zakończeniu przetwarzania
	 * @param url
	 * @param obj
	 */
	void onLoadingFinish(String url, T obj);
	
	
}
