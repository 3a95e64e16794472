/*
 * Preview that groups several knock chat previews under the latest message. The constructor passes
 * the count and the last message's time to the parent preview. The list and the message can be
 * replaced later through setters.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.List;

public class MobileKnockAggregatePreview extends MobilePreview{

    private static final long serialVersionUID = 6503723026062727618L;

    /**
     * The list is stored as the reference passed in, not copied here.
     */
    private List<MobileChatPreview> knockPreviews;

    private MobileChatMessage lastMessage;


    /**
     * Package-private; leaves the list and message null.
     */
    MobileKnockAggregatePreview() {
    }

    public MobileKnockAggregatePreview(List<MobileChatPreview> knockPreviews, MobileChatMessage lastMessage, long count) {
        // Calls getTime on lastMessage, so a null message throws NullPointerException. A later
        // setLastMessage does not update the time already given to the parent.
        super(count, lastMessage.getTime());
        this.knockPreviews = knockPreviews;
        this.lastMessage = lastMessage;
    }

    public MobileChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MobileChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<MobileChatPreview> getKnockPreviews() {
        return knockPreviews;
    }

    public void setKnockPreviews(List<MobileChatPreview> knockPreviews) {
        this.knockPreviews = knockPreviews;
    }

    /**
     * Prints the last message, then the previews, then the parent's text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MobileKnockAggregatePreview [lastMessage=");
        builder.append(lastMessage);
        builder.append(", knockPreviews=");
        builder.append(knockPreviews);
        builder.append(", super=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }
}
