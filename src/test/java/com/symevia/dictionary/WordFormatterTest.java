/*
 * Checks WordFormatter.format, which turns an entry's JSON into the HTML of the definition page. A
 * numbered block gives divs for the word, pronunciation, part of speech and forms, and a sense
 * list with its example and a synonyms span. In the first entry its dt_un list does not appear in
 * the output. In the second entry, whose block holds only dt_un, that list is printed as derived
 * under an Other relations heading.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;

import com.symevia.dictionary.utils.WordFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An entry's JSON as the definition page's HTML. */
@RunWith(RobolectricTestRunner.class)
public class WordFormatterTest {

    @Test
    public void blocksGiveTheirPartsAndOnlyPrintingRelationsGetAHeading() throws Exception {
        // prn is an array inside the numbered block here but a plain string at the top level in
        // the second entry, and both give the same prn div.
        String html = WordFormatter.format("{\"word\":\"run\",\"1\":{\"pos\":\"verb\",\"prn\":[\"rʌn\"],\"forms\":[\"ran\"],"
                + "\"sense\":[{\"def\":\"move fast\",\"ex\":\"she runs\",\"syn\":[\"dash\",\"race\"]}],\"dt_un\":[\"runner\"]}}");
        // The synonyms span is written with double-quoted attributes while the other elements use
        // single quotes, which is why lookups show it with escaped quotes.
        assertEquals("<div class='wd'>run</div><div class='prn'>rʌn</div><div class='pos'>&#10144; verb</div>"
                + "<div class='forms'>ran</div><div class='sense'><ol><li>move fast</li><span class='ex'>she runs</span>"
                + "<span class=\"mix_in\"><b>synonyms</b> : dash, race</span></ol></div>", html);

        String relations = WordFormatter.format("{\"word\":\"kind\",\"prn\":\"kaind\",\"1\":{\"dt_un\":[\"kindness\",\"kindly\"]}}");
        assertEquals("<div class='wd'>kind</div><div class='prn'>kaind</div><span class='mix_head'>Other relations:</span>"
                + "<span class='mix_in'><b>derived</b> : kindness, kindly</span>", relations);
    }
}
