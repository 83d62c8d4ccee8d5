package net.meltario.printerManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * Can be used to group multiple printables into a single block
 *
 * Put all the text of one section into a PrintableComposite,
 * and then add each specific printable item to the composite
 */
public class PrintableComposite implements PrintableComponent {

    private List<PrintableComponent> children;

    public PrintableComposite(){
        children = new ArrayList<>();
    }

    /**
     * Joins the children with one blank line between them, so "A" and "B" give "A\n\nB". An empty
     * composite gives "".
     */
    @Override
    public String getPrintable() {

        StringBuilder builder = new StringBuilder();

        boolean first = true;
        for(PrintableComponent c : children){

            if(first){
                first = false;
            } else {
                builder.append("\n\n"); //make some space
            }

            builder.append(c.getPrintable());

        }

        return builder.toString();
    }

    /**
     * Adds a single child item to this composite
     * @param child
     */
    public final void addChild(PrintableComponent child){
        // Null children are ignored, so getPrintable never sees one.
        if(child != null){
            children.add(child);
        }
    }

    /**
     * Returns the live list. Changes made through it alter the output and bypass the null
     * filtering in addChild.
     */
    public final List<PrintableComponent> getChildren(){
        return children;
    }

}
