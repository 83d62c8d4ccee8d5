package net.meltario.weightscalentep.view.dataFragment;

import java.util.Comparator;

//Stores multiple comparators that can be used to sort the columns in the table
public class EventComparatorLibrary {
    /**
     * This flag is shared by all four comparators of one instance. When false, each comparator
     * returns its field's natural compareTo order. When true, each result is negated. A null field
     * throws NullPointerException.
     */
    public boolean sortAscending = false;


    //Used to sort the column with name values
   public final Comparator<DataTableEvent> nameComparator = new Comparator<DataTableEvent>() {
       @Override
       public int compare(DataTableEvent lhs, DataTableEvent rhs) {
           // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
           int name = lhs.employeeName.compareTo(rhs.employeeName);
           if(sortAscending){
               name = name * -1;
           }
           return name;
       }
   };

    //Used to sort the column with event names
    public final Comparator<DataTableEvent> eventComparator = new Comparator<DataTableEvent>() {
        @Override
        public int compare(DataTableEvent lhs, DataTableEvent rhs) {
            int event = lhs.eventName.compareTo(rhs.eventName);
            if(sortAscending){
                event = event * -1;
            }
            return event;
        }
    };

    //Used to sort the column based on the time of the event
    public final Comparator<DataTableEvent> timeComparator = new Comparator<DataTableEvent>() {
        @Override
        public int compare(DataTableEvent lhs, DataTableEvent rhs) {
            // Negating is safe for Strings, since String.compareTo never returns
            // Integer.MIN_VALUE. The time sort relies on CoreDateTime.compareTo for the same
            // property.
            int time = lhs.dateTime.compareTo(rhs.dateTime);
            if(sortAscending){
                time = time * -1;
            }
            return time;
        }
    };

    //Used to sort the column with names of the tasks.
    public final Comparator<DataTableEvent> taskComparator = new Comparator<DataTableEvent>() {
        @Override
        public int compare(DataTableEvent lhs, DataTableEvent rhs) {
            int task = lhs.taskName.compareTo(rhs.taskName);
            if(sortAscending){
                task = task * -1;
            }
            return task;
        }
    };
}
