/*
 * Told on each rebuild whether the liquid is near the glass top.
 */
package pl.quanenex.kubus1.drink;

public interface DrinkingListener {
    void onDrinking();
    void onNotDrinking();
}
