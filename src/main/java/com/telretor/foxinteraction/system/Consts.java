package com.telretor.foxinteraction.system;

import android.os.Environment;

import com.telretor.foxinteraction.BuildConfig;

import java.io.File;

/**
 * App-wide constants. Per-interaction media folders are siblings under external storage /
 * BuildConfig.FOLDER_NAME (e.g. fox_interaction/photo/12), so the Interaction folder stays empty
 * and its File.delete() works.
 */
public final class Consts {

    public static final class URL {
        /** Default of the "url"/"gestorfox" preference; the API version is appended to it. */
        public static final String GESTORFOX_DEFAULT = BuildConfig.DEFAULT_URL_WS;
    }

    public static final class Folders {

        /**
         * Builds external storage / FOLDER_NAME / folder. For example, path("photo/12") gives
         * <storage>/fox_interaction/photo/12. The folder is not created here.
         */
        static String path(String folder) {
            return Environment.getExternalStorageDirectory() + File.separator + BuildConfig.FOLDER_NAME
                    + File.separator + folder;
        }

        public static final class Audio {
            /**
             * Each media type has its own tree, with one subfolder per interaction id.
             */
            public static String FULL_PATH(int idInteraction) { return path("audio" + File.separator + idInteraction); }
        }

        public static final class Photo {
            public static String FULL_PATH(int idInteraction) { return path("photo" + File.separator + idInteraction); }
        }

        public static final class Video {
            public static String FULL_PATH(int idInteraction) { return path("video" + File.separator + idInteraction); }
        }

        public static final class Term {
            public static String FULL_PATH(int idInteraction) { return path("term" + File.separator + idInteraction); }
        }

        public static final class Interaction {
            public static String FULL_PATH(int idInteraction) { return path("interaction" + File.separator + idInteraction); }
        }

        /**
         * Computed once at class load from the storage path of that moment.
         */
        public static final class Database {
            /** Export folder of the database copy (also the support mail's attachment). */
            public static final String FULL_PATH = path("database");
        }
    }

    public static final class Interaction {
        /** Where an interaction was created. Gson and the database use the constant names. */
        public enum Origin { APP, WEB }
    }

    public static final class Settings {
        /**
         * Photo quality: PhotoPresenterImpl adds it to 80 (so it must stay at most 20) and
         * TermPresenterImpl uses it directly as JPEG quality.
         */
        public static final int PHOTO_QUALITY_PERCENTAGE_DEFAULT = 20;
        /** Password of the hidden settings, asked for after a long press on the login logo. */
        public static final String ADMIN_PASSWORD = "fox@2642";
    }

    public static final class SharedPreferences {
        public static final class PreferenceSettings {
            /** Entries and values of the "lp_language" list; the values are LocaleHelper's codes. */
            public static final CharSequence[] STR_ENTRIES = {"Português", "English"};
            /**
             * Parallel to STR_ENTRIES: index i of both arrays describes the same language.
             */
            public static final CharSequence[] STR_ENTRIES_VALUES = {"pt", "en"};
        }
    }

    /** Defaults of the SMTP settings that Mail reads from the "mail" preferences file. */
    public static final class Mail {
        /**
         * Used when the "mail" preferences file has no "host" key.
         */
        public static final String HOST = "localhost";
        public static final int PORT = 25;
        /**
         * An empty user turns SMTP authentication off in Mail.send().
         */
        public static final String USER = "";
        /**
         * Sent only when a user is set.
         */
        public static final String PASSWORD = "";
        public static final String FROM = "foxinteraction@mailer.example";
        /**
         * False turns both STARTTLS enable and required off.
         */
        public static final boolean TLS = false;
    }
}
