/*
 * JUnit checks of Localizer's process-wide locale state: language chosen by the leading language
 * code of a locale string, English as fallback for null or unknown codes, "???" for unknown keys,
 * reading of the microedition.locale system property, and split keeping empty pieces.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizerTest {
    @Test
    public void setLocaleSelectsLanguageByPrefixAndFallsBackToEnglish() {
        Localizer.setLocale("deDE");
        assertEquals("Schließen", Localizer.lookup("Menu_Exit"));
        Localizer.setLocale("fr");
        assertEquals("Terminer", Localizer.lookup("Menu_Exit"));
        Localizer.setLocale("de-AT");
        assertEquals("Schließen", Localizer.lookup("Menu_Exit"));
        Localizer.setLocale(null);
        assertEquals("Close", Localizer.lookup("Menu_Exit"));
        Localizer.setLocale("fr");
        // Setting "fr" first shows that an unknown code switches to English rather than keeping
        // the previous language.
        Localizer.setLocale("xx");
        assertEquals("Close", Localizer.lookup("Menu_Exit"));
        assertEquals("???", Localizer.lookup("No_Such_Key"));
    }

    @Test
    public void detectLocaleReadsMicroeditionLocale() {
        // The property is process-wide, so its earlier value is saved and restored in finally to
        // leave other tests unaffected.
        String saved = System.getProperty("microedition.locale");
        try {
            System.setProperty("microedition.locale", "es-ES");
            Localizer.detectLocale();
            assertEquals("Terminar", Localizer.lookup("Menu_Exit"));
            System.clearProperty("microedition.locale");
            Localizer.detectLocale();
            assertEquals("Close", Localizer.lookup("Menu_Exit"));
        } finally {
            if (saved == null) {
                System.clearProperty("microedition.locale");
            } else {
                System.setProperty("microedition.locale", saved);
            }
        }
    }

    @Test
    public void splitKeepsEmptyPiecesAndSplitsMenus() {
        assertArrayEquals(new String[] {"a", "b", "", "c"}, Localizer.split("a|b||c", '|'));
        // An empty input yields one empty piece, not an empty array.
        assertArrayEquals(new String[] {""}, Localizer.split("", '|'));
        Localizer.setLocale("en");
        assertArrayEquals(new String[] {"Start", "Settings", "Upload", "Help", "About", "Exit"},
                Localizer.split(Localizer.lookup("Menu_StartMenu"), '|'));
    }
}
