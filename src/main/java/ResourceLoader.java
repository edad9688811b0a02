/*
 * Loads and caches a MIDlet's resources: images from packed resource files, localized strings from
 * per-language files, and two setting bytes kept in a record store. Everything is shared static
 * state. loadPackage fills the name array for a package but only returns the image bytes, so the
 * matching imageData field must be given that array before loadImage can find images in it.
 * getString and getStrings reload the string table whenever language differs from the language
 * last loaded. loadSettings and saveSettings go through accessRecordStore, which keeps one record
 * per store.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ResourceLoader {

    /*--------------------------*
     *       CONSTANTS          *
     *--------------------------*/

    static final byte MAX_LANG_INDEX = 16;
    static final byte MAX_STRING_INDEX = 15;

    // Language indexes
    public static final byte LANG_CN = 0;
    public static final byte LANG_EN = 1;
    public static final byte LANG_FR = 2;
    public static final byte LANG_DE = 3;
    public static final byte LANG_IT = 4;
    public static final byte LANG_ES = 5;

    public static final short IDX_TITLE = 5;
    public static final short IDX_INTRO = 16;
    public static final short IDX_MENU = 17;
    public static final short IDX_HINT = 18;
    public static final short IDX_NONE = 3;

    public static final short IDX_CHARACTER = 29;
    public static final short IDX_FOOTER = 27;

    public static final short IDX_PRESS_KEY = 4;
    public static final short IDX_GAME_COMPLETE = 7;
    public static final short IDX_LANGUAGE_NAME = 25;
    public static final short IDX_ENDLESS = 26;

    /**
     * Each entry in these arrays is an index into the loaded string table, resolved through
     * getStrings.
     */
    public static final short[] MENU_TEXT_IDS = {
        33,
        34,
        35,
        36,
        37,
        38,
        39
    };

    public static final short[] HELP_TEXT_IDS = {
        12,
        13,
        14
    };
    public static final short[] BUTTON_TEXT_IDS = {
        8,
        9,
        10
    };
    public static final short[] STATUS_TEXT_IDS = {
        19,
        20,
        21,
        22,
        23,
        24
    };
    public static final short[] HUD_TEXT_IDS = {
        0,
        1,
        2,
        3,
        4,
        IDX_CHARACTER,
        5,
        6,
    };
    public static final short[] DIALOG_TEXT_IDS = {
        1,
        17,
        4,
        30,
        6
    };
    public static final short[] LABEL_TEXT_IDS = {
        31,
        32
    };
    public static final short[] ERROR_TEXT_IDS = {17,
        28
    };

    // Image
    public static byte[][] imageDataM;
    public static String[] imageNamesM;
    public static byte[][] imageDataO;
    public static String[] imageNamesO;
    public static byte[][] imageDataE;
    public static String[] imageNamesE;
    static final String[] MUSIC_TRACKS = {
        "/0.mid",
        "/1.mid",
        "/2.mid"
    };
    /**
     * soundOn and language are the two values that saveSettings writes and loadSettings restores,
     * as byte 0 and byte 1 of the setup record.
     */
    public static boolean soundOn = true;
    public static byte language = LANG_CN;
    /**
     * Tracks which language the strings table holds, so a change to language triggers a reload on
     * the next lookup.
     */
    private static byte loadedLanguage = LANG_CN;
    private static String[] strings = null;
    private static final String SETUP_STORE_NAME = "setup";
    private static Random random = new Random();

    /*----------------------------------------*
     *                METHODS                 *
     *----------------------------------------*/
    /**
     * Load image from sequential package
     */
    public static final Image findImage(String fileName, String[] names, byte[][] imgData) {
        // names and imgData are parallel arrays: the blob at index i belongs to the name at index
        // i. The scan stops at the first match, and the result is null when no name matches.
        Image image = null;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(fileName)) {
                image = Image.createImage(imgData[i], 0, imgData[i].length);
                break;
            }
        }
        return image;
    }

    public static int nextRandomInt() {
        int val = random.nextInt();
        // Shifting left then right without sign extension clears the top bit, so the result is
        // never negative; for example, -1 (0xFFFFFFFF) becomes 0x7FFFFFFF.
        return (val << 1) >>> 1;
    }

    public static final String getString(int ref) {
        // Loads the table on first use, or reloads it after language has changed.
        if (language != loadedLanguage || strings == null) {
            loadLanguage();
        }
        return (strings[ref]);
    }

    public static final String[] getStrings(short[] ref) {
        if (language != loadedLanguage || strings == null) {
            loadLanguage();
        }
        // The string table is still brought up to date before a null request returns null.
        if (ref == null) {
            return null;
        }
        String[] ret = new String[ref.length];
        for (int i = 0; i < ref.length; i++) {
            ret[i] = strings[ref[i]];
        }
        return ret;
    }

    /**
     * This method returns image from package.
     */
    public static final Image loadImage(String file) {
        Image temp = null;
        try {
            // The second character of the path picks the package and the name starts at index 3.
            // For example, "/m/hero.png" gives 'm' and looks up "hero.png". Any other path is
            // loaded as a plain resource. Every exception, including paths too short for
            // substring, leaves the result null.
            if (file.substring(1, 2).equals("m")) {
                temp = findImage(file.substring(3), imageNamesM, imageDataM);
            } else if (file.substring(1, 2).equals("o")) {
                temp = findImage(file.substring(3), imageNamesO, imageDataO);
            } else if (file.substring(1, 2).equals("e")) {
                temp = findImage(file.substring(3), imageNamesE, imageDataE);
            } else {
                temp = Image.createImage(file);
            }

        } catch (Exception ex) {
        }

        return temp;
    }

    public static final void loadSettings() {
        try {
            byte[] temp = accessRecordStore(true, null, SETUP_STORE_NAME);
            if (temp == null) {
                return; // Defaults
            }
            // The record layout matches saveSettings: byte 0 is nonzero when sound is on, and byte
            // 1 is the language index.
            soundOn = (temp[0] != 0);
            language = temp[1];
        } catch (Exception ex) {
        }
    }

    /**
     * Load sequential package from resources
     */
    public static final byte[][] loadPackage(String resourceName, int type) {
        byte[][] images = null;
        try {
            // The package format is a UTF "PKG0" header, an int count, count pairs of UTF name and
            // int length, then the blobs one after another in the same order.
            InputStream imageReader = (new Object()).getClass().getResourceAsStream(resourceName);


            DataInputStream images_dat = new DataInputStream(imageReader);

            // Check format identifier...
            if (0 != images_dat.readUTF().compareTo("PKG0")) {
                return null; // Not proper format
            }

            // Get number of images in sequence
            int noImages = images_dat.readInt();


            images = new byte[noImages][];
            short[] imLengths = new short[noImages];
            String[] imNames = new String[noImages];

            // Get lengths and names from dat file
            for (int i = 0; i < noImages; i++) {
                imNames[i] = images_dat.readUTF();
                // Lengths are kept as short, so each entry must stay below 32768 bytes to be read
                // back at its stated size.
                imLengths[i] = (short) images_dat.readInt();
            }

            // Read images
            for (int i = 0; i < noImages; i++) {
                // readFully blocks until the whole entry is read, which keeps the stream aligned
                // with the start of the next blob.
                images[i] = new byte[imLengths[i]];
                images_dat.readFully(images[i]);
            }

            // 0 = "m" package, 1 = "o" package, 2 = "e" package
            switch (type) {
                case 0:
                    imageNamesM = imNames;
                    break;
                case 1:
                    imageNamesO = imNames;
                    break;
                case 2:
                    imageNamesE = imNames;
                    break;
            }

            images_dat.close();
            images_dat = null;
            imageReader = null;

        } catch (Exception ex) {
        }
        return images;
    }

    /*----------------------*
     *      PRIVATE         *
     *----------------------*/
    private static final void loadLanguage() {
        try {
            String langName = "";
            // loadedLanguage is recorded before the read. If the read fails after strings is
            // created, the same language is not loaded again until language changes.
            loadedLanguage = language;

            // Get language string
            switch (language) {
                case LANG_CN:
                    langName = "cn";
                    break;
                case LANG_EN:
                    langName = "en";
                    break;
                case LANG_FR:
                    langName = "fr";
                    break;
                case LANG_DE:
                    langName = "de";
                    break;
                case LANG_IT:
                    langName = "it";
                    break;
                case LANG_ES:
                    langName = "es";
                    break;
                default:
                    break;
            }

            // The file name comes from the language code, for example "/en.lng" for LANG_EN.
            InputStream langReader = (new Object()).getClass().getResourceAsStream("/" + langName + ".lng");


            DataInputStream langLoader = new DataInputStream(langReader);

            // The language file holds a short count followed by that many UTF strings; a string's
            // position in the file is its text id.
            short noTexts = langLoader.readShort();
            strings = new String[noTexts];
            for (int i = 0; i < noTexts; i++) {
                strings[i] = langLoader.readUTF();
            }

            langLoader.close();
            langLoader = null;
            langReader = null;
        } catch (Exception ex) {
        }

    }

    /**
     * With load true, it returns the first record or null if the store is empty or an error
     * occurs. With load false, it writes gameData as the only record and returns null.
     */
    public static final byte[] accessRecordStore(boolean load, byte[] gameData, String storeName) {
        // Load/Save data
        byte[] retVal = null;
        if (gameData == null && !load) {
            return null; // You can't save nothing
        }

        // Deleting the store before a save means the reopened store is normally empty, so the data
        // is added as record 1. setRecord is used only if the delete failed on an existing store.
        if (!load) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ex) {
                // Fails: No storename this time
            }
        }
        try {
            RecordStore rms = RecordStore.openRecordStore(storeName, true);
            if (rms.getNumRecords() == 0) {
                if (!load) {
                    rms.addRecord(gameData, 0, gameData.length);
                } else {
                    retVal = null; // No data, load time...
                }
            } else if (load) {
                // Record ids in a record store start at 1, so this reads the first record written.
                retVal = rms.getRecord(1);
            } else {
                rms.setRecord(1, gameData, 0, gameData.length);
            }
            rms.closeRecordStore();
        } catch (Exception ex) {
        }

        return retVal;
    }

    public static final void saveSettings() {

        // Save data...
        try {
            byte[] temp = new byte[2];
            // Writes the two-byte layout that loadSettings reads back.
            temp[0] = (byte) (soundOn == true ? 1 : 0);
            temp[1] = language;

            accessRecordStore(false, temp, SETUP_STORE_NAME);
        } catch (Exception ex) {
        }
    }
}
