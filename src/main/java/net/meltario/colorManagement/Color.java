package net.meltario.colorManagement;

/**
 * Constant names are stored in preferences through toString and read back with valueOf, so
 * renaming one breaks saved ranges. Declaration order is also the order in which the picker maps
 * colors onto its twelve views.
 */
public enum Color {
    Yellow(net.meltario.core.R.color.colorYellow),
    Orange(net.meltario.core.R.color.colorOrange),
    Red(net.meltario.core.R.color.colorRed),
    Pink(net.meltario.core.R.color.colorPink),
    Violet(net.meltario.core.R.color.colorViolet),
    Purple(net.meltario.core.R.color.colorPurple),
    Blue(net.meltario.core.R.color.colorBlue),
    Green(net.meltario.core.R.color.colorDarkGreen),
    Brown(net.meltario.core.R.color.colorBrown),
    Grey(net.meltario.core.R.color.colorGrey),
    White(net.meltario.core.R.color.colorWhite),
    Black(net.meltario.core.R.color.colorGreyDark);

    private int colorResource;

    Color(int colorResource) {
        this.colorResource = colorResource;
    }

    /**
     * Gets the color name
     *
     * @return the name for this color constant
     */
    public String getName(){
        return toString();
    }

    /**
     * Gets the color constant from the name
     *
     * @param name color name
     * @return Color which has this name, or null if none matches
     */
    public static Color getFromName(String name){
        // Linear scan. A null or unknown name yields null instead of the exception valueOf would
        // throw.
        for(Color c : Color.values()){
            if(c.getName().equals(name)){
                return c;
            }
        }
        return null;
    }

    public int getColor(){
        return colorResource;
    }
}
