package net.meltario.printerManagement;

import net.meltario.core.coreUtils.CoreErrorLogger;

/**
 * Represents a single bit of data that will be printable
 * you can override this to build your own printable readings
 *
 * To do this you will need to supply a template string that gets populated with your
 * data
 *
 * To make things a little more dynamic getData is called when ever
 * getPrintable is called to construct your data object
 */
public abstract class PrintableItem implements PrintableComponent {

    private String template;

    /**
     * The template is a String.format pattern filled from getData().
     */
    protected PrintableItem(String template){
        this.template = template;
    }

    @Override
    public final String getPrintable() {
        // getData() runs on every call, so the output reflects current data. Any exception, from
        // the format or from getData, is logged and yields "", so a bad item does not abort the
        // print job.
        try {
            return String.format(template, getData());
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Failed to parse template: " + template);
            return ""; //return empty string
        }
    }

    /**
     * Inject your data by returning a list of data that will fill in your
     * template
     */
    protected abstract Object[] getData();

}
