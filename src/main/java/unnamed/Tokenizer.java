package unnamed;

import java.util.Collection;

/**
 * A text->token strategy.
 */
public interface Tokenizer
{

    /**
     * Tokenize an input line.
     * 
     * @param line
     *            An input line.
     * @return A list of tokens.
     */
    Collection<String> tokenize( final String line );
}
