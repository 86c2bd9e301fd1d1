/*
 * Stateless MultiType ClassLinker that chooses the binder class for a Vod in a list by delegating
 * position and item to ListTypeRouter.ListLinker.classFor. One shared INSTANCE serves every
 * adapter that uses it.
 */
package app.binder;

import cn.mahua.vod.ui.home.Vod;

import me.drakeet.multitype.ClassLinker;

public final class VodListLinker implements ClassLinker {
    public static final VodListLinker INSTANCE = new VodListLinker();

    /**
     * Produces an equal-length string: index mod 4 of 0 to 2 XORs the char with one of three keys,
     * and index mod 4 of 3 applies bitwise NOT.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x322ad));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x580f991a));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0xea54d499));
                    break;
                }

                default: {
                    output.append((char) ~decodes[i]);
                    break;
                }
            }
        }
        return output.toString();
    }

    @Override
    public final Class index(int position, Object item) {
        return ListTypeRouter.ListLinker.classFor(position, (Vod) item);
    }
}
