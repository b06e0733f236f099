/*
 * Callbacks through which activities receive service replies and refresh their views.
 */
package ekim.cart.gamecardsvn;

interface initActivity {
    void updateService(String data);
    void changeUI();
}
