/*
 * Command-line driver: sets the language from the microedition.locale property, prints the
 * localized start menu one item per line, then sends the key=value arguments to the URL given
 * first through Uploader, which reports back through the UploadListener methods below, each
 * printing a localized message.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Short example of use: does the caller's part of the MIDlet that is not in this project.
 * Usage: url [key=value ...]
 */
public final class Example implements UploadListener {
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: url [key=value ...]");
            return;
        }
        Localizer.detectLocale();

        String[] items = Localizer.split(Localizer.lookup("Menu_StartMenu"), '|');
        for (int i = 0; i < items.length; i++) {
            System.out.println(items[i]);
        }

        Uploader uploader = new Uploader(new Example());
        uploader.url = args[0];
        Hashtable params = new Hashtable();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            // Splits at the first '=', so "name=a=b" gives key "name" and value "a=b"; an argument
            // with no '=' makes indexOf return -1 and substring throw.
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        uploader.params = params;
        System.out.println(Localizer.lookup("Label_Uploadprogress"));
        // Mode 0 (GET, per UploaderTest) when there are no fields, mode 1 (POST) otherwise.
        uploader.start(params.isEmpty() ? 0 : 1);
    }

    public void onSuccess() {
        System.out.println(Localizer.lookup("Label_Uploadsuccess"));
    }

    public void onResponseError(int responseCode) {
        System.out.println(Localizer.lookup("Label_Uploaderror") + ": " + responseCode);
    }

    public void onError(Exception error) {
        System.out.println(Localizer.lookup("Title_Error") + ": " + error);
    }

    public void onFinished() {
        System.out.println(Localizer.lookup("Label_Uploaderror"));
    }
}
