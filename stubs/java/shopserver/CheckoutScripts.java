package shopserver;

/**
 * The shop server's checkout scripts.
 */
class CheckoutScripts {
    static void register(final ShopServer s) {
    }
}
