/*
 * Stand-in for the content engine's character conversion manager: converts text to the form the
 * store keeps (Unicode NFC, line breaks as "\n").
 */
package neo.xredsys.content;

import java.text.Normalizer;

public class CharacterConversionManager {
    private static final CharacterConversionManager INSTANCE = new CharacterConversionManager();

    public static CharacterConversionManager getInstance() {
        return INSTANCE;
    }

    public String convertCharacters(String pValue) {
        if (pValue == null) {
            return null;
        }
        return Normalizer.normalize(pValue, Normalizer.Form.NFC).replace("\r\n", "\n").replace('\r', '\n');
    }
}
