package shopserver;

/**
 * The shop server's document scripts.
 */
class DocumentScripts {
    static void register(final ShopServer s) {
    }
}
