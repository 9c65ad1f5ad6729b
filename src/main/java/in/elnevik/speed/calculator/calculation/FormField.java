/*
 * Both strings are fixed by the constructor and only read afterwards, with no encoding or null
 * check here.
 */
package in.elnevik.speed.calculator.calculation;

/**
 * One name and value pair of a form-urlencoded request body.
 */
public class FormField {

    private final String name;
    private final String value;

    public FormField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
