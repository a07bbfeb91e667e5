/*
 * Maps string keys to text in one of four languages. A static table holds one row per key, with
 * one column per language. setLocale or detectLocale picks a column from a locale prefix and
 * rebuilds a Hashtable from that column. lookup then reads that Hashtable and returns a
 * placeholder for unknown keys, so one of those two calls must come before any lookup. split
 * breaks the multi-item menu strings into their separate items.
 */
package unnamed;

import java.util.Hashtable;

public final class Localizer {
    /**
     * Maps each key to its text in the current column. It stays null until setLocale or
     * detectLocale runs, and it is replaced by a new table each time the column changes.
     */
    private static Hashtable entries;
    /**
     * Returned by lookup for any key not present in entries.
     */
    private static String missingText = "???";
    /**
     * Column of strings currently loaded. It starts at 0, the key column, which no locale maps to,
     * so the first setLocale call always builds a table.
     */
    private static int localeIndex = 0;

    /**
     * Splits on every occurrence of separator, so n separators always give n + 1 parts and empty
     * pieces are kept. For example "a|b||c" gives "a", "b", "", "c", and "" gives a single empty
     * string.
     */
    public static final String[] split(String text, char separator) {
        final int len = text.length();
        // A text with no separator still yields one part, the whole text.
        int partCount = 1;
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == separator) {
                partCount++;
            }
        }
        String[] parts = new String[partCount];
        int partIndex = 0;
        int partStart = 0;
        // The second pass fills exactly the slots counted by the first pass, so partIndex ends on
        // the index of the last part.
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == separator) {
                parts[partIndex] = text.substring(partStart, i);
                partIndex++;
                partStart = i + 1;
            }
        }

        // The loop only closes a part when it reaches a separator, so the text after the last
        // separator is stored here. A trailing separator therefore yields an empty last part, and
        // a text with no separator is stored whole.
        parts[partIndex] = text.substring(partStart, len);
        return parts;
    }


    /**
     * Hashtable cannot hold null values, so a null from get always means the key is absent. An
     * absent key yields missingText, so lookup("Nope") returns "???".
     */
    public final static String lookup(String key) {
        String value;
        return ((value = (String)entries.get(key)) == null) ? missingText : value;
    }

    /**
     *
     * @param locale What locale to look up. The format of this parameter shall follow ISO 639-1 standard and can be the
     *               code for a language (lowercase) or a full locale (language code lowercase + country code in uppercase).
     *               A null locale selects English.
     */
    public static void setLocale(String locale) {
        // Picks a column from the locale prefix: "de" gives 1, "es" gives 3, "fr" gives 4, and
        // null or any other value gives 2 (English). For example "fr_CA" gives 4 and "it" gives 2.
        // startsWith is case sensitive, so "DE" falls back to English.
        final int index;
        if (locale == null) {
            index = 2;
        } else if (locale.startsWith("de")) {
            index = 1;
        } else if (locale.startsWith("es")) {
            index = 3;
        } else if (locale.startsWith("fr")) {
            index = 4;
        } else {
            index = 2;
        }
        // When the column is unchanged, the current table is kept. For example, setLocale("de_AT")
        // after setLocale("de") does nothing.
        if (index == localeIndex) {
            return;
        }
        localeIndex = index;
        // Builds a fresh table and copies column localeIndex of every row into it, keyed by column
        // 0 of that row.
        entries = new Hashtable(97);
        final int len = strings.length;
        for (int i = 0; i < len; i++) {
            entries.put(strings[i][0], strings[i][localeIndex]);
        }
    }

    /**
     * Applies the same prefix-to-column mapping as setLocale, but reads the platform property
     * microedition.locale. Unlike setLocale, it always rebuilds the table, even when the column
     * does not change.
     */
    public static void detectLocale() {
        final String locale = System.getProperty("microedition.locale");

        if (locale == null) {
            localeIndex = 2;
        } else if (locale.startsWith("de")) {
            localeIndex = 1;
        } else if (locale.startsWith("es")) {
            localeIndex = 3;
        } else if (locale.startsWith("fr")) {
            localeIndex = 4;
        } else {
            localeIndex = 2;
        }

        entries = new Hashtable(97);

        final int len = strings.length;
        for (int i = 0; i < len; i++) {
            entries.put(strings[i][0], strings[i][localeIndex]);
        }
    }

    /**
     * Rows hold the key in column 0 followed by one column per localeIndex value. Menu_* rows
     * separate their items with '|' so they can be passed to split.
     */
    // 0=key   1=german   2=english   3=spanish   4=french
    private static String[][] strings = {
            {"Menu_Exit", "Schließen", "Close", "Terminar", "Terminer"},
            {"Menu_Back", "Zurück", "Back", "Atrás", "Précédent"},
            {"Menu_OK", "OK", "OK", "OK", "OK"},
            {"Menu_Cancel", "Abbruch", "Cancel", "Cancelar", "Arrêtez"},
            {"Menu_Select", "Auswahl", "Select", "Seleccionar", "Sélectionnez"},
            {"Menu_Edit", "Ändern", "Edit", "Modificar", "éditer"},
            {"Menu_Reset", "Nullsetzen", "Reset", "Poner a cero", "Remise à zéro"},
            {"Menu_Pie", "Kreis", "Pie", "Círculo", "Cercle"},
            {"Menu_BarChart", "Balken", "Bars", "Rectángulo", "Barres"},
            {"Menu_Vote", "Verdeckt", "Hidden", "Ocultado", "Caché"},
            {"Menu_Upload", "Veröffentlichen", "publish", "Publicar", "Publier"},
            {"Menu_Startupload", "Start", "Start", "Start", "Start"},

            {"Menu_StartMenu", "Start|Einstellungen|Upload|Hilfe|Info|Schließen", "Start|Settings|Upload|Help|About|Exit", "Iniciar|Ajuste|Subir|Ayuda|Información|Terminar", "Commencer|Paramètres|Télécharger|Aide|Infos|Terminer"},
            {"Menu_SettingMenu", "Beschreibung|Tasten zuweisen|Farben|Signal|Sprache|Zurück", "Description|Key Labels|Key Colors|Signal|Language|Back", "Descripción|Teclas|Color|Señal|Lengua|Atrás", "Description|Boutons|Couleurs|Signal|Langue|Précédent"},
            {"Menu_LangMenu", "Deutsch|English|Espanol|Française|Zurück", "Deutsch|English|Espanol|Française|Back", "Deutsch|English|Espanol|Française|Atrás", "Deutsch|English|Espanol|Française|Précédent"},

            {"Title_About", "Produktinfo", "About", "Información", "Infos"},
            {"Title_Help", "Hilfe", "Help", "Ayuda", "Aide"},
            {"Title_Filename", "Dateiname", "Filename", "Nombre de fichero", "Fichier"},
            {"Title_Counting", "Zählen", "Counting", "Contar", "Dénombrer"},
            {"Title_Set", "Einstellungen", "Settings", "Ajuste", "Paramètres"},
            {"Title_Beta", "Beta Version", "Beta Version", "Versión beta", "Version bêta"},
            {"Title_KeyLabels", "Tasten", "Key Labels", "Teclas etiquetado", "Inscription boutons"},
            {"Title_AssignKey", "Taste zuweisen", "Assign Key", "Teclas", "Designer button"},
            {"Title_Lang", "Sprache", "Language", "Lengua", "Langue"},
            {"Title_Description", "Beschreibung", "Description", "Descripción", "Description"},
            {"Title_Signal", "Signal nach ...", "Signal after ...", "Señal tras ...", "Signal après ..."},
            {"Title_Color", "Farbe", "Color", "Color", "Couleur"},
            {"Title_Reset", "Nullsetzen", "Reset", "Poner a cero", "Remise"},
            {"Title_Upload", "Upload", "Upload", "Subir", "Télécharger"},
            {"Title_Uploading", "Uploading", "Uploading", "Subiendo", "Télécharger"},
            {"Title_Error", "Fehler", "Error", "Error", "Erreur"},

            {"Label_Code", "Ihr Code:", "Your code:", "Su código:", "Votre code:"},
            {"Label_Uploadprogress", "Sende Zählung zur Webseite", "Uploading result to webpage", "Subiendo:", "En train de télécharger"},
            {"Label_Uploadsuccess", "Fertig", "Result uploaded", "Listo", "fini"},
            {"Label_Uploaderror", "Fehler beim upload", "Upload not successful", "error", "erreur"},
            {"Label_NoCount", "Zähler sind noch 0", "First start to count, then you can upload", "Contar primero, después subir", "Il faut compter, après télécharger"},
            {"Label_Sum", "Summe", "Total", "Suma", "Total"},

            {"Error_Please", "Bitte melden Sie uns diesen Fehler.", "Please inform us about this error.", "Please inform us about this error.", "Please inform us about this error."},
            {"Ask_Reset", "Zähler auf 0 setzen?", "Set Counters to 0?", "Poner a cero?", "Remise à zéro?"},

            {"Default_Description", "Studie", "Survey", "censo", "Comptage"},

            {"File_Help", "/t/helptext-de.jtx", "/t/helptext.jtx", "/t/helptext.jtx", "/t/helptext-fr.jtx"},
            {"File_Upload", "/t/upload-de.jtx", "/t/upload-en.jtx", "/t/upload-es.jtx", "/t/upload-fr.jtx"},

            {"",      "",   "",  "", "", ""},
    };


}
