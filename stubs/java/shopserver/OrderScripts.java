package shopserver;

/**
 * The shop server's order scripts.
 */
class OrderScripts {
    static void register(final ShopServer s) {
    }
}
