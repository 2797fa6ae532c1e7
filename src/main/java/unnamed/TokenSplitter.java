/*
 * Splits a line into words by turning the characters : { } [ ] , ' " into spaces and then
 * splitting on whitespace.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The basic tokenizer strategy.
 */
public class TokenSplitter implements Tokenizer
{

    /**
     * @see Tokenizer#tokenize(java.lang.String)
     */
    @Override
    public Collection<String> tokenize( final String line )
    {
    	// A null line gives an empty list rather than an error.
    	if( line == null ) return Lists.newArrayList();
    	
    	final String charsToTrimAndReplace = ":{}[],'\"";
        // For example, {"a": [1, 2]} becomes a, 1 and 2 surrounded by spaces. The split then
        // yields empty pieces between adjacent spaces, and the blank filter drops them, leaving
        // [a, 1, 2].
        return Arrays.stream(StringUtils
                .replaceChars( line, charsToTrimAndReplace, StringUtils.repeat( " ", charsToTrimAndReplace.length() ) )
                .split( "\\s" )) // tokenize by whitespace
                .map(String::trim)
                .filter(s -> StringUtils.isNotBlank(s))
                .collect( Collectors.toList() );
    }
}
