/*
 * Callback that a MessageDialog runs when its OK button is tapped.
 */
package ekim.cart.gamecardsvn;

interface MessageCallBack {
    public void executeCallBack();
}
