/*
 * Checks TextNormalizer.normalize on sample clips: outer spaces and punctuation are removed, an
 * inner apostrophe or slash is kept, true as the second argument lowercases the result here, and
 * two words or dots alone give null.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symevia.dictionary.service.TextNormalizer;

import org.junit.Test;

/** The one word that a copied clip or a text selection is turned into. */
public class TextNormalizerTest {

    @Test
    public void keepsOneWordWithoutThePunctuationAroundIt() {
        assertEquals("Dogs", TextNormalizer.normalize("  \"Dogs!\" ", false));
        assertEquals("teacher's", TextNormalizer.normalize("(teacher's)", false));
        assertEquals("24/7", TextNormalizer.normalize("24/7.", false));
        assertEquals("apple", TextNormalizer.normalize(" Apple,", true));
        assertNull(TextNormalizer.normalize("two words", false));
        assertNull(TextNormalizer.normalize(" ... ", true));
    }
}
