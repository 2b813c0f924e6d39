/*
 * Checks the localized texts of StringLocalHolder outside a running game, with Gdx.files set to
 * Lwjgl3Files so the locale files are read from disk. The language is static state in
 * StringLocalHolder, so each test sets it before reading texts. anEmptyTextIsReadAsEmpty swaps
 * Gdx.files for a proxy and reloads the texts. Its finally block puts the real files back and
 * reloads again for later tests.
 */
package com.pelsano.game.util;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.pelsano.game.util.StringLocalHolder.LocalLang;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StringLocalHolderTest {

    @BeforeClass
    public static void files() {
        // Only file access is set up; no application or graphics are started.
        Gdx.files = new Lwjgl3Files();
    }

    @Test
    public void everyLanguageHasEveryTextWithItsMarksDecoded() {
        for (LocalLang lang : LocalLang.values()) {
            StringLocalHolder.setLanguage(lang);
            for (StringCode code : StringCode.values()) {
                // The message names the language and code, so a failure shows which pair has no
                // text.
                assertNotNull(lang + " " + code, StringLocalHolder.getString(code));
            }
        }
        StringLocalHolder.setLanguage(LocalLang.fr_FR);
        assertEquals("Français", StringLocalHolder.getString(StringCode.language));
        // A real newline in the text shows its line marks were decoded.
        assertTrue(StringLocalHolder.getStringLevel(0, 1).contains("\n"));
        StringLocalHolder.setLanguage(LocalLang.pt_PT);
        assertTrue(StringLocalHolder.getStringLevel(200, 4).contains("Você"));
    }

    @Test
    public void languagesCycleBothWays() {
        StringLocalHolder.setLanguage(LocalLang.en_GB);
        // From en_GB, next gives es_ES and previous comes back. Previous from en_GB wraps to
        // pt_PT, and next from pt_PT wraps to en_GB.
        assertEquals("es_ES", StringLocalHolder.nextLanguage());
        assertEquals("Español", StringLocalHolder.getString(StringCode.language));
        assertEquals("en_GB", StringLocalHolder.previousLanguage());
        assertEquals("pt_PT", StringLocalHolder.previousLanguage());
        assertEquals("en_GB", StringLocalHolder.nextLanguage());
    }

    @Test
    public void anEmptyTextIsReadAsEmpty() throws Exception {
        File locale = File.createTempFile("en_GB", ".txt");
        // "language=" has an empty value after the equals sign.
        java.nio.file.Files.write(locale.toPath(), "language=\nsinglePlayer=Single Player\n".getBytes(StandardCharsets.ISO_8859_1));
        Files real = Gdx.files;
        // Only internal("locales/en_GB.txt") is redirected to the temporary file; every other
        // Files call goes to the real one.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> method.getName().equals("internal") && args[0].equals("locales/en_GB.txt")
                        ? new FileHandle(locale) : method.invoke(real, args));
        try {
            StringLocalHolder.initializeStringHolder();
            StringLocalHolder.setLanguage(LocalLang.en_GB);
            assertEquals("", StringLocalHolder.getString(StringCode.language));
            assertEquals("Single Player", StringLocalHolder.getString(StringCode.singlePlayer));
        } finally {
            Gdx.files = real;
            // Reloading after the restore brings the real English texts back for later tests.
            StringLocalHolder.initializeStringHolder();
        }
    }

    @Test
    public void missingCodesAreToldApart() {
        // Level 4 has a text at step 4 but none at step 5.
        assertTrue(StringLocalHolder.exists(4, 4));
        assertFalse(StringLocalHolder.exists(4, 5));
        assertNull(StringLocalHolder.getStringMainSquare(5, 0));
        try {
            StringLocalHolder.getStringLevel(4, 5);
            // AssertionError is not an IllegalArgumentException, so the catch below does not
            // swallow it when no exception is thrown.
            throw new AssertionError("no such text");
        } catch (IllegalArgumentException expected) {
        }
    }
}
