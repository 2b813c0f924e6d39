package com.pelsano.game.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StringLocalHolder{

    // current language, set when the holder is initialized
    private static LocalLang language;

    // hashmap of LocalLang -> string code to string
    private static Map<LocalLang, Map<StringCode, String>> languageMap = null;

    //static constructor
    public static void initializeStringHolder()
    {
        languageMap = new HashMap<LocalLang, Map<StringCode, String>>();
        //open the lang files and read each line creating the hashmap
        FileHandle handle;
        BufferedReader reader;
        String inputLine;

        //assign the language map for each LocalLang
        language = LocalLang.es_ES;
        for(LocalLang langString : LocalLang.values()) // cicle to every enumerate
        {
            Map<StringCode, String> stringMap;

            //open the file and create a reader
            handle = Gdx.files.internal("locales/" + langString + ".txt");
            reader = null;
            try
            {
                // Locale files are decoded as ISO-8859-1, one byte per character.
                reader = new BufferedReader(
                        new InputStreamReader(handle.read(), "iso-8859-1"));
            }catch (UnsupportedEncodingException e) { }

            //map to hold each of the string codes
            stringMap = new HashMap<StringCode, String>();

            try
            {
                //go through each line of the string
                boolean isKnownCode = true;
                // Reading stops at the first line whose key is not a StringCode name, and that
                // line and everything after it are skipped for this language.
                while(((inputLine = reader.readLine()) != null) && isKnownCode)
                {
                    isKnownCode = false;
                    // Only the text between the first and second '=' is kept, so a value cannot
                    // itself contain '='. The limit keeps an empty value after the first '='.
                    String[] splitLine = inputLine.split("=", -1); // get code and string
                    for (StringCode langStringLine : StringCode.values())
                    {
                        if(langStringLine.name().equals(splitLine[0]))
                        {
                            isKnownCode = true;
                            break;
                        }
                    }
                    if(isKnownCode)
                    {
                        //replace $ for newline and # for e with circumflex
                        if(splitLine[1].contains("$"))
                            splitLine[1] = splitLine[1].replace('$', '\n');
                        if(splitLine[1].contains("#"))
                            splitLine[1] = splitLine[1].replace('#', 'ê');
                        //add it into the hashmap
                        stringMap.put(StringCode.valueOf(splitLine[0]), splitLine[1]);
                    }
                }
                languageMap.put(langString, stringMap); // insert complete map
                reader.close();
            } catch (IOException e) { }
        }
    }

    //get the current language key for use with hashmap
    public static String getLanguage()
    {
        return language.name();
    }

    //method used to get a String value from the local saved strings
    //and language
    public static String getString(StringCode code) {
        // make sure static constructor was called
        if(languageMap == null)
            initializeStringHolder();
        Map<StringCode, String> loc = languageMap.get(language);
        // Null when the current language file did not define this code.
        return loc.get(code);
    }

    // method to get code for a specific message
    public static String getStringLevel(int n1, int n2)
    {
        // For n1=3, n2=2 this looks up l3_2, and valueOf throws IllegalArgumentException when no
        // such code exists, so check with exists first.
        return getString(StringCode.valueOf("l" + n1 + "_" + n2));
    }

    // gets the code for a plataform message
    public static String getStringMainSquare(int n1, int n2)
    {
        // Unlike getStringLevel, a missing code here yields null instead of an exception.
        String nName = "n" + n1 + "_" + n2;
        boolean isKnownCode = false;
        for (StringCode langStringLine : StringCode.values())
        {
            if(langStringLine.name().equals(nName))
            {
                isKnownCode = true;
                break;
            }
        }

        if(isKnownCode)
        {
            return getString(StringCode.valueOf(nName));
        }
        return null;
    }

    // check if the code exists
    public static boolean exists(int lvl, int box)
    {
        boolean isKnownCode = false;

        String pckName = "l" + lvl + "_" + box;

        //is it an game element
        for (StringCode langStringLine : StringCode.values()) {
            if (langStringLine.name().equals(pckName)) {
                isKnownCode = true;
                break;
            }
        }
        return isKnownCode;
    }

    //method used to set the language used by the application
    //posíble languages printed on the code
    public static void setLanguage(LocalLang lang)
    {
        // Initializing first matters because initialization resets the language to es_ES, and
        // assigning afterwards keeps the caller's choice.
        if(languageMap==null) // call static if necessary
            initializeStringHolder();
        language = lang;
    }
    //change language to the net on on the class
    public static String nextLanguage()
    {
        // Cycles in declaration order and wraps from the last language to the first, and no files
        // are reread.
        if (language.ordinal()+1 < LocalLang.values().length)
            language = LocalLang.values()[language.ordinal()+1];
        else
            language = LocalLang.values()[0];
        return language.name();
    }
    //change language to the previos on the class
    public static String previousLanguage()
    {
        if (language.ordinal() > 0)
            language = LocalLang.values()[language.ordinal()-1];
        else
            language = LocalLang.values()[LocalLang.values().length-1];
        return language.name();
    }

    public enum LocalLang
    {
        /**
         * Declaration order sets the next/previous cycle, and names must match the locale file
         * names.
         */
        en_GB, es_ES, fr_FR, pt_PT
    }
}
