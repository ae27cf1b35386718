package milator.util;

/**
 *  Splits strings into tokens.
 */
public class StringSplitter
{

    /**
     * Break the input string into a tokens seperated by the specified delimiter. Returns null
     * if the string could not be split into any strings.
     * @param inputString the string to search
     * @param delimeter the delimiter that appears in the string
     * @return a String[] that contains all of the string's tokens or null on error
     */
    public static String[] split(String inputString, String delimeter)
    {
        if(inputString == null)
        {
            throw new IllegalArgumentException("Input string cannot be null.");
        }

        if((delimeter == null) || (delimeter.length() <= 0))
        {
            throw new IllegalArgumentException("Delimeter cannot be null or empty.");
        }

        // Remove the leading delimeter
        if(inputString.startsWith(delimeter))
        {
            // Only one leading delimiter is removed: ",,a" gives ["", "a"].
            inputString = inputString.substring(delimeter.length());
        }

        // After this append every token ends at a delimiter, so the indexOf loops find them all
        // and at least one token is always counted.
        if(!inputString.endsWith(delimeter))
        {
            inputString += delimeter;
        }

        int currentDelimeterIndex = 0;
        int currentStringStartIndex = 0;
        int stringCount = 0;

        // Count the strings
        while((currentDelimeterIndex = inputString.indexOf(delimeter, currentStringStartIndex)) != -1)
        {
            ++stringCount;
            currentStringStartIndex = currentDelimeterIndex + delimeter.length();
        }

        // Extract the strings
        currentStringStartIndex = 0;
        currentDelimeterIndex = 0;

        if (stringCount != 0)
        {
            int index = 0;
            String[] outputArray = new String[stringCount];

            while((currentDelimeterIndex = inputString.indexOf(delimeter, currentStringStartIndex)) != -1)
            {
                // Empty tokens between adjacent delimiters are kept: ",a,,b" gives ["a", "", "b"],
                // and "" gives [""].
                outputArray[index] = inputString.substring(currentStringStartIndex, currentDelimeterIndex);
                
                currentStringStartIndex = currentDelimeterIndex + delimeter.length();
                ++index;
            }

            return outputArray;
        }

        return null;
    }
}
