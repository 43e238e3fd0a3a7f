// Stand-in for codec.NPFog, the id-hiding helper, which is not part of the sources. It decodes nothing: d(int) hands back
// one fixed framework string id (android.R.string.untitled) whatever it is given, so screens open and the hidden labels stay hidden.
package codec;

public class NPFog {
    public static int d(int id) {
        return android.R.string.untitled;
    }
}
