/*
 * Parse-backed chat room record linking a user and a target user. It holds a read flag for each
 * side, an unread counter, the embedded message list and the last message. Every accessor reads or
 * writes one named field on the underlying ParseObject, and the natural order sorts rooms by
 * last-message time, newest first.
 */
package net.jalvivia.android.fresh.model;

import android.support.annotation.NonNull;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

@ParseClassName("ChatRoom")
public class ChatRoom extends ParseObject implements Comparable<ChatRoom> {

    /**
     * The cast succeeds only when the stored user object is a User instance; an absent field
     * yields null.
     */
    public User getUser() {
        return (User) this.getParseUser("user");
    }

    public void setUser(ParseUser user) {
        this.put("user", user);
    }

    public User getTargetUser() {
        return (User) this.getParseUser("targetUser");
    }

    public void setTargetUser(ParseUser targetUser) {
        this.put("targetUser", targetUser);
    }

    public int getUnreadMessageCounter() {
        return this.getInt("unreadMessageCounter");
    }

    public void setUnreadMessageCounter(int unreadMessageCounter) {
        this.put("unreadMessageCounter", unreadMessageCounter);
    }

    public Message getLastMessage() {
        return (Message) this.get("lastMessage");
    }

    public void setLastMessage(Message message) {
        this.put("lastMessage", message);
    }

    public List<Message> getMessages() {
        return (List<Message>) this.get("messages");
    }

    public void setMessages(List<Message> messages) {
        this.put("messages", messages);
    }

    /**
     * Appends to the stored array rather than replacing it, so messages already set through
     * setMessages stay in place.
     */
    public void addMessage(Message message) {
        this.add("messages", message);
    }

    public boolean getUserHasRead() {
        return getBoolean("userHasRead");
    }

    public void setUserHasRead(boolean read) {
        this.put("userHasRead", read);
    }

    public boolean getTargetUserHasRead() {
        return getBoolean("targetUserHasRead");
    }

    public void setTargetUserHasRead(boolean read) {
        this.put("targetUserHasRead", read);
    }

    @Override
    public int compareTo(@NonNull ChatRoom another) {
        // The arguments are reversed so that a later date sorts first. If this room's last message
        // is at 10:00 and the other's is at 11:00, the result is positive and the other room comes
        // earlier. When either room lacks a last message or its creation time, for example an
        // unsaved message, the result is 0 and the pair counts as equal.
        if (another.getLastMessage() != null &&
            another.getLastMessage().getCreatedAt() != null &&
            this.getLastMessage() != null &&
            this.getLastMessage().getCreatedAt() != null) {
            return another.getLastMessage().getCreatedAt().compareTo(this.getLastMessage().getCreatedAt());
        }

        return 0;
    }

}
