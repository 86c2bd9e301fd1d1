/*
 * Stateless MultiType ClassLinker that picks the binder class for a Vod in a card list by handing
 * position and item to CardTypeRouter.CardLinker.classFor. A single shared INSTANCE serves all
 * callers.
 */
package app.binder;

import cn.mahua.vod.ui.home.Vod;

import me.drakeet.multitype.ClassLinker;

public final class VodCardLinker implements ClassLinker {
    public static final VodCardLinker INSTANCE = new VodCardLinker();

    /**
     * Returns a string of the input's length, with each char XORed with a key chosen by index mod
     * 4, except that index mod 4 of 3 inverts the bits.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x29e5e));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x56bb9a2e));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0xabc2c123));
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
        return CardTypeRouter.CardLinker.classFor(position, (Vod) item);
    }
}
