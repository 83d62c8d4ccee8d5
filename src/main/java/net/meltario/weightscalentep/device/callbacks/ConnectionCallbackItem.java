package net.meltario.weightscalentep.device.callbacks;

import java.util.Objects;

/**
 * <p>
 * An item of the ConnectionCallback list
 * Contains a reference to the ConnectionCallback and the class that created it (owner)
 * </p>
 */
public class ConnectionCallbackItem {

    private ConnectionCallback callback; // callback that will be notified if an event happens
    private String owner; // owner of the callback

    /**
     * Constructor
     *
     * @param origin   identifier of the owner that wants to be notified of some action
     * @param callback callback that will be notified
     */
    public ConnectionCallbackItem(String origin, ConnectionCallback callback) {
        this.owner = origin;
        this.callback = callback;
    }

    /**
     * Equality depends only on the owner string, so a new item with the same owner matches an
     * existing one whatever its callback, which lets lookups and removals work by owner.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (other == null) {
            return false;
        }

        ConnectionCallbackItem o = (ConnectionCallbackItem) other;

        System.out.println(this.getOwner().compareTo(o.getOwner())==0);

        result = (this.getOwner().compareTo(o.getOwner())==0);

        return result;
    }

    /**
     * Hashes the owner alone, keeping it consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getOwner());
    }

    public ConnectionCallback getCallback() {
        return callback;
    }

    public String getOwner() {
        return owner;
    }
}
