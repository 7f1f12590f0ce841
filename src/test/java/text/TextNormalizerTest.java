/*
 * Tests TextNormalizer search on encoded text: a query equal to the whole text, and a match found
 * after a failed partial match.
 */
package text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.PhoneRunner;

/** Matching on text in the loaded alphabet. */
@RunWith(PhoneRunner.class)
public class TextNormalizerTest {

    @Test
    public void findsQueryEqualToTextAndAfterFailedPartialMatch() {
        assertEquals(1, TextNormalizer.findAll(TextNormalizer.encode("river"), TextNormalizer.encode("river")).size());
        // In rriver the try at 0 fails on the second r, so the match starts at 1.
        assertEquals(1, TextNormalizer.matchFrom(TextNormalizer.encode("rriver"), TextNormalizer.encode("river"), 0).getLow());
    }
}
