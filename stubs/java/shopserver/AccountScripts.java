package shopserver;

/**
 * The shop server's account scripts.
 */
class AccountScripts {
    static void register(final ShopServer s) {
    }
}
