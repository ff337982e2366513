/*
 * Steps through separator-delimited chunks of a string without allocating substrings, comparing
 * the current chunk in place. Call setStr first, then advance with next, and use matches only
 * after next has returned true. An empty string yields one empty chunk, and a trailing separator
 * yields a trailing empty chunk.
 */
package com.taldatra.app.util.StringUtils;

/**
 * Walks the chunks of a string separated by the unit separator character (\u001f).
 */
public final class FastSplitter
{
    private String str;
    private int chunk;
    private int lastSepPos, nextSepPos;
    
    public final void setStr(String newStr)
    {
        str = newStr;        
        chunk = -1;
        lastSepPos = -1; nextSepPos = 0;
    }
            
    public final boolean next()
    {
        // Returns false only after the first chunk, once the previous scan has reached the end.
        // This is why an empty string still produces one chunk.
        if (chunk >= 0 && nextSepPos >= str.length())
            return false;
        
        if (chunk >= 0)
        {
            lastSepPos = nextSepPos;
            nextSepPos++;
        }
        
        while (nextSepPos < str.length() && str.charAt(nextSepPos) != '\u001f')
        {
            nextSepPos++;
        }

        chunk++;
        return true;
    }
    
    public final boolean matches(String toMatch)
    {
        // The chunk lies strictly between the two separator positions. For "ab" followed by a
        // separator, the first chunk has length 2 - (-1) - 1 = 2.
        int len = nextSepPos - lastSepPos - 1;
        return toMatch.length() == len && toMatch.regionMatches(0, str, lastSepPos + 1, len);
    }

}
