package ekim.cart.gamecardsvn;

/** SKELETON: to be written (issue 8). */
public class Cache {
    public Cache(String type, String file) {
    }

    public boolean isCacheHTMLFile() {
        return true;
    }

    public void cacheData(byte[] data) {
    }
}
