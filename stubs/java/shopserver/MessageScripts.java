package shopserver;

/**
 * The shop server's message scripts.
 */
class MessageScripts {
    static void register(final ShopServer s) {
    }
}
