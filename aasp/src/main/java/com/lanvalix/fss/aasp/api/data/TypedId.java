package com.lanvalix.fss.aasp.api.data;

/**
 * An id with its type, written as {@code type:value} (a bare value has no type).
 * Type FOLLETTSHELFID names a shelf id; any other type a pick-list id.
 */
public class TypedId
{
    /**
     * Only the first separator splits type from value, so values may contain colons.
     */
    private static final String SEPARATOR = ":";

    private final String type;
    private final String value;


    private TypedId(String type, String value)
    {
        this.type = type;
        this.value = value;
    }

    /**
     * Reads the text form written by {@link #toString()}.
     */
    public static TypedId valueOf(String text)
    {
        // "a:b:c" gives type "a" and value "b:c". ":x" gives an empty type, and toString writes
        // ":x" again. A null text throws.
        int index = text.indexOf(SEPARATOR);
        return index < 0 ? new TypedId(null, text) : new TypedId(text.substring(0, index), text.substring(index + 1));
    }

    public String getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // Writes the bare value when there is no type, so valueOf(toString()) gives back the same
        // type and value.
        return type == null ? value : type + SEPARATOR + value;
    }
}
