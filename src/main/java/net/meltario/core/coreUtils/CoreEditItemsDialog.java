/*
 * Shows a dialog that lists strings in a single-column RecyclerView, where rows can be added,
 * swiped away and tapped, and reports the result when Done is pressed. The list handed over by the
 * Builder is used directly as currentItems and edited in place. addedItems and deletedItems record
 * the changes made since construction or since the last setItems call. Public edit methods post
 * their work to the main thread, so each list change and its adapter notification happen together
 * there. Optional listeners replace the default add and delete actions and receive taps, and
 * OnEditCompleteListener receives the three lists on Done.
 */
package net.meltario.core.coreUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meltario.core.R;

/**
 * Dialog to manage edits with a list of items.
 */
public class CoreEditItemsDialog extends CoreCorrectedDialog
{
    private RecyclerAdapter adapter;
    /**
     * currentItems is the list object passed in, not a copy, so edits here change the caller's
     * list; the two tracking lists start empty for each dialog.
     */
    private List<String> currentItems, deletedItems = new ArrayList<>(), addedItems = new ArrayList<>();
    private Button buttonDone;
    private OnTryAddListener addListener;
    private OnTryDeleteListener deleteListener;
    private OnItemSelectedListener selectedListener;
    /**
     * Bound to the main looper. The edit methods post to it, so their effect is deferred: for
     * example, an item is not yet in the list when addItem returns.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on every bind to decide whether rows get a click listener.
     */
    private Boolean canSelectItems;

    //---------------------------------------------------------------------------------------------

    private CoreEditItemsDialog(Context context,
                               final OnEditCompleteListener listener,
                               final List<String> currentItems,
                               Drawable itemBackground, Drawable dialogBackground,
                               Drawable cancelButtonBackground, Drawable doneButtonBackground,
                               String title, String cancelText, String doneText,
                               int textColor,
                               boolean canAddItems, boolean canDeleteItems, boolean canSelectItems,
                               boolean canCancel)
    {
        super(context, R.style.style_static_dialog);

        // Must come before the findViewById calls below, which search this layout.
        setContentView(R.layout.dialog_edit_items);
        this.canSelectItems = canSelectItems;

        buttonDone = findViewById(R.id.buttonDone);
        buttonDone.setTextColor(textColor);
        buttonDone.setBackground(doneButtonBackground);
        buttonDone.setText(doneText);
        buttonDone.setOnClickListener(v ->
        {
            if(listener != null)
            {
                // The field is read at click time, so a list set later through setItems is the one
                // reported; the tracking lists are passed as the dialog's own objects, not copies.
                listener.onEditComplete(CoreEditItemsDialog.this.currentItems, deletedItems, addedItems);
            }
            // The dialog closes after the listener returns, and also when no listener was given.
            dismiss();
        });

        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setTextColor(textColor);
        buttonCancel.setBackground(cancelButtonBackground);
        buttonCancel.setText(cancelText);
        buttonCancel.setOnClickListener(v -> dismiss());
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the add
        // controls.
        buttonCancel.setVisibility(canCancel ? View.VISIBLE : View.INVISIBLE);

        Button buttonAdd = findViewById(R.id.buttonAdd);
        int addVisibility = canAddItems ? View.VISIBLE : View.GONE;
        buttonAdd.setVisibility(addVisibility);
        // The add button's background view is hidden along with the button, so no empty strip is
        // left.
        findViewById(R.id.viewAddBackround).setVisibility(addVisibility);
        buttonAdd.setOnClickListener(v ->
        {
            // A set add listener takes over completely, and no item is added unless it calls
            // addItem.
            if(addListener != null)
            {
                addListener.onTryAddItem();
            }
            else
            {
                // Find the first unused default name.
                int newItemNumber = 0;
                String newItemName = "New Item";
                // Tries "New Item", then "New Item1", "New Item2" and so on; with "New Item" and
                // "New Item1" present, the loop runs twice and yields "New Item2".
                while(CoreEditItemsDialog.this.currentItems.contains(newItemName))
                {
                    newItemNumber++;
                    newItemName = "New Item" + newItemNumber;
                }
                // addItem checks the name again when its posted work runs, and refuses it if it is
                // present by then.
                addItem(newItemName);
            }
        });

        RecyclerView recyclerItems = findViewById(R.id.listItems);
        ((View) recyclerItems.getParent()).setBackground(dialogBackground);
        // Set before the adapter is attached, because getItemCount and onBindViewHolder read this
        // field.
        this.currentItems = currentItems;
        // A grid with one span lays the rows out as a single column.
        recyclerItems.setLayoutManager(new GridLayoutManager(getOwnerActivity(), 1));
        adapter = new RecyclerAdapter(itemBackground, textColor);
        recyclerItems.setAdapter(adapter);

        if(canDeleteItems)
        {
            // Drag directions are 0 and swipes count in both directions, so rows can be swiped off
            // but never dragged to reorder.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                                                              ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
            {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView,
                                      @NonNull RecyclerView.ViewHolder viewHolder,
                                      @NonNull RecyclerView.ViewHolder target)
                {
                    // Moves are always refused, so the order of currentItems is never changed
                    // here.
                    return false;
                }

                //---------------------------------------------------------------------------------

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
                {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // With a delete listener the swipe only asks. notifyItemChanged redraws the
                    // row in place so it reappears, and the listener decides whether to call
                    // deleteItem.
                    if(deleteListener != null)
                    {
                        deleteListener.onTryDeleteItem(CoreEditItemsDialog.this.currentItems.get(adapterPosition),
                                                       adapterPosition);
                        adapter.notifyItemChanged(adapterPosition);
                    }
                    else
                    {
                        // Without a listener, the swiped row is removed by position through the
                        // normal delete path.
                        deleteItem(viewHolder.getAdapterPosition());
                    }
                }
            });
            itemTouchHelper.attachToRecyclerView(recyclerItems);
        }

        TextView titleView = findViewById(R.id.textTitle);
        titleView.setTextColor(textColor);
        // A null or empty title hides the title view instead of showing a blank line.
        if(title != null && !title.isEmpty()) titleView.setText(title);
        else titleView.setVisibility(View.GONE);
    }

    //---------------------------------------------------------------------------------------------

    public void editItem(int position, String newItem)
    {
        // Positions outside the list are ignored silently. The position is turned into its text
        // right away, and the posted edit then looks up the first item with that text.
        if(position >= 0 && position < currentItems.size()) editItem(currentItems.get(position), newItem);
    }

    //---------------------------------------------------------------------------------------------

    public void editItem(String original, String newItem)
    {
        uiHandler.post(() ->
        {
            // newItem must not be null. An empty new name or an unknown original changes nothing
            // and instead redraws every row, which puts back the stored text of each row.
            if(currentItems.contains(original) && !newItem.isEmpty())
            {
                // indexOf finds the first match, so with duplicate entries only the first one is
                // renamed.
                int changeIndex = currentItems.indexOf(original);
                currentItems.set(changeIndex, newItem);
                // An item added in this session is renamed in addedItems too, so Done reports it
                // under its new name.
                if(addedItems.contains(original))
                {
                    addedItems.set(addedItems.indexOf(original), newItem);
                }
                adapter.notifyItemChanged(changeIndex);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    public void addItem(String newItem)
    {
        uiHandler.post(() ->
        {
            // A name already in either list is refused, and a refused add just redraws all rows.
            if(!currentItems.contains(newItem) && !addedItems.contains(newItem))
            {
                addedItems.add(newItem);
                currentItems.add(newItem);
                // The item was appended, so its index is size - 1.
                adapter.notifyItemInserted(currentItems.size() - 1);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    public void deleteItem(String delete)
    {
        uiHandler.post(() ->
        {
            if(currentItems.contains(delete))
            {
                // The index is taken before removal, because the adapter must be told the old
                // position.
                int deleteIndex = currentItems.indexOf(delete);
                // The item is recorded as deleted even when it was added in this session. It is
                // also taken out of addedItems, so Done reports it only among the deletions.
                deletedItems.add(delete);
                addedItems.remove(delete);
                currentItems.remove(delete);
                adapter.notifyItemRemoved(deleteIndex);
                // deletedItems was just added to, so this always enables the Done button.
                buttonDone.setEnabled(!deletedItems.isEmpty());
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    public void setItems(List<String> items)
    {
        // Unlike the other edits, the tracking lists and the list itself change at once on the
        // calling thread, and only the redraw is posted. The new list is used as given, not
        // copied.
        addedItems.clear();
        deletedItems.clear();
        currentItems = items;
        uiHandler.post(() -> adapter.notifyDataSetChanged());
    }

    //---------------------------------------------------------------------------------------------

    public void deleteItem(int position)
    {
        // Out-of-range positions are ignored; otherwise the text at that position is deleted,
        // which removes the first item equal to it.
        if(position >= 0 && position < currentItems.size()) deleteItem(currentItems.get(position));
    }

    //---------------------------------------------------------------------------------------------

    public CoreEditItemsDialog setOnAddListener(OnTryAddListener listener)
    {
        // Read at click time, so a listener set after build still applies to later Add clicks.
        addListener = listener;
        return this;
    }

    //---------------------------------------------------------------------------------------------

    public CoreEditItemsDialog setOnSelectListener(OnItemSelectedListener listener)
    {
        // Read only when a row is bound, so rows already on screen get a click listener only after
        // they are bound again.
        selectedListener = listener;
        return this;
    }

    //---------------------------------------------------------------------------------------------

    public CoreEditItemsDialog setOnTryDeleteListener(OnTryDeleteListener listener)
    {
        // Read on each swipe, so setting it after build changes how later swipes behave.
        deleteListener = listener;
        return this;
    }

    //---------------------------------------------------------------------------------------------

    public static class Builder
    {
        private Context context;
        private OnEditCompleteListener listener;
        private List<String> allItems;
        private Drawable itemBackground, dialogBackground, cancelButtonBackground, doneButtonBackground;
        private String title, cancelButtonText, doneButtonText;
        private int textColor;
        private boolean canAddItems, canDeleteItems, canSelectItems, canCancel;

        //-----------------------------------------------------------------------------------------

        public Builder(Context context)
        {
            // Defaults: backgrounds, texts and the text color come from the library's resources,
            // all four options are on, no listener is set, and the list starts empty.
            Resources resources = context.getResources();
            this.context = context;

            itemBackground = resources.getDrawable(R.drawable.state_selector_button_green_dark_theme);
            dialogBackground = resources.getDrawable(R.color.colorBlack);
            cancelButtonBackground = resources.getDrawable(R.drawable.state_selector_button_green_dark_theme);
            doneButtonBackground = resources.getDrawable(R.drawable.state_selector_button_green_dark_theme);
            title = resources.getString(R.string.g_items);
            doneButtonText = resources.getString(R.string.g_done);
            cancelButtonText = resources.getString(R.string.g_cancel);
            textColor = resources.getColor(R.color.colorWhite);
            canAddItems = true;
            canDeleteItems = true;
            canSelectItems = true;
            canCancel = true;
            listener = null;
            // A fresh list for each Builder, which build passes on as the dialog's working list.
            allItems = new ArrayList<>();
        }

        //-----------------------------------------------------------------------------------------

        public CoreEditItemsDialog build()
        {
            // The current Builder fields are passed as they are, and the item list is shared with
            // the dialog, not copied.
            return new CoreEditItemsDialog(context, listener, allItems,
                                           itemBackground, dialogBackground, cancelButtonBackground,
                                           doneButtonBackground, title, cancelButtonText, doneButtonText,
                                           textColor, canAddItems, canDeleteItems, canSelectItems, canCancel);
        }

        //-----------------------------------------------------------------------------------------

        public Builder setAllItems(List<String> items)
        {
            // The given list itself becomes the dialog's working list, so the dialog's edits show
            // up in it.
            allItems = items;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setCanAddItems(boolean canAdd)
        {
            canAddItems = canAdd;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setCanCancel(boolean canCancel)
        {
            this.canCancel = canCancel;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setCanDeleteItems(boolean canDelete)
        {
            canDeleteItems = canDelete;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setCanSelectItems(boolean canSelect)
        {
            // When false, rows get no click listener; the rows are still shown.
            canSelectItems = canSelect;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setCancelButtonBackground(Drawable cancelBackground)
        {
            cancelButtonBackground = cancelBackground;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setCancelButtonText(String cancelText)
        {
            cancelButtonText = cancelText;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setDialogBackground(Drawable dialogBackground)
        {
            this.dialogBackground = dialogBackground;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setDoneButtonBackground(Drawable doneButtonBackground)
        {
            this.doneButtonBackground = doneButtonBackground;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setDoneButtonText(String doneText)
        {
            doneButtonText = doneText;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setItemBackground(Drawable background)
        {
            itemBackground = background;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setListener(OnEditCompleteListener listener)
        {
            this.listener = listener;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setTextColor(int textColor)
        {
            this.textColor = textColor;
            return this;
        }

        //-----------------------------------------------------------------------------------------

        public Builder setTitle(String title)
        {
            // A null or empty title hides the title view.
            this.title = title;
            return this;
        }
    }

    //---------------------------------------------------------------------------------------------

    public interface OnItemSelectedListener
    {
        /**
         * index is the item's position in the list at the time the row was clicked.
         */
        void onItemSelected(String item, int index);
    }

    //---------------------------------------------------------------------------------------------

    public interface OnTryDeleteListener
    {
        /**
         * Called on a swipe with the row's text and position. The row is then redrawn in place,
         * and the item stays unless the listener calls deleteItem.
         */
        void onTryDeleteItem(String item, int index);
    }

    //---------------------------------------------------------------------------------------------

    public interface OnTryAddListener
    {
        /**
         * Called on an Add click in place of the built-in default naming.
         */
        void onTryAddItem();
    }

    //---------------------------------------------------------------------------------------------

    public interface OnEditCompleteListener
    {
        /**
         * The lists passed are the dialog's own objects, not copies.
         */
        void onEditComplete(List<String> currentItems, List<String> deletedItems, List<String> newItems);
    }

    //---------------------------------------------------------------------------------------------

    private static class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        TextView textItem;

        /**
         * The whole row is the TextView, so it serves both as the item view and as the text
         * holder.
         */
        RecyclerViewHolder(TextView view)
        {
            super(view);
            textItem = view;
        }
    }

    //---------------------------------------------------------------------------------------------

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder>
    {
        /**
         * The same Drawable instance is set on every row this adapter creates.
         */
        private Drawable itemBackground;
        private int textColor;

        public RecyclerAdapter(Drawable itemBackground, int textColor)
        {
            this.itemBackground = itemBackground;
            this.textColor = textColor;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Inflated with attachToRoot false, since the RecyclerView adds the view itself.
            TextView textItem = (TextView) LayoutInflater.from(parent.getContext())
                                                         .inflate(R.layout.view_list_item_dark_theme,
                                                                parent, false);
            textItem.setBackground(itemBackground);
            textItem.setTextColor(textColor);
            return new RecyclerViewHolder(textItem);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position)
        {
            // Rows read currentItems directly, so a row shows the list's text at its position at
            // the time it is bound.
            holder.textItem.setText(currentItems.get(position));
            // A row gets a click listener only if selection is enabled and a select listener
            // exists at bind time.
            if(canSelectItems)
            {
                if(CoreEditItemsDialog.this.selectedListener != null)
                {
                    // The position is read from the holder at click time, so it stays correct
                    // after an insert or removal that does not rebind this row.
                    holder.textItem.setOnClickListener(v ->
                    {
                        int clickPosition = holder.getAdapterPosition();
                        // NO_POSITION means a pending update has removed the row or is about to,
                        // so the click is ignored.
                        if(clickPosition != RecyclerView.NO_POSITION)
                        {
                            CoreEditItemsDialog.this.selectedListener.onItemSelected(currentItems.get(clickPosition), clickPosition);
                        }
                    });
                }
            }
        }

        /**
         * Reads the current field, so after setItems the size of the new list is used.
         */
        @Override
        public int getItemCount() { return currentItems.size(); }
    }
}
