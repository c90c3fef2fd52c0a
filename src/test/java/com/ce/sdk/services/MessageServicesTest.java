/*
 * Signs in and drives the inbox message service and the distributed message service. Each listener
 * is set before the calls it should receive, and results are read with answer or assertError. Both
 * tests rely on order: a message marked read must then appear in the read list, and a valid status
 * update is accepted before a bogus one is refused.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.services.message.DistributedMessageListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.message.MessageDetailListener;
import com.ce.sdk.services.message.MessageService;
import com.ce.sdk.services.message.MessagesListener;

import org.junit.Test;

public class MessageServicesTest extends SdkServiceTestSupport {

    @Test
    public void inboxMessagesAreListedReadAndOpened() throws Exception {
        signIn();
        MessageService service = bind(MessageService.class);
        service.setMessagesListener(listener(MessagesListener.class));
        Paging paging = new Paging();
        paging.setCount(5);
        // The same paging of 5 is reused for the new and the read lists, and only the first
        // message of each is checked.
        service.getNewMessages(new MessageRequest("user-1", paging));
        assertEquals("Tell us how we did", this.<MessageResponse>answer("onGetNewMessagesSuccess").getMessages().get(0).getTitle());

        // Marking dmsg-2 read has to come before the read list is fetched, and that list must then
        // start with dmsg-2.
        service.markMessageAsRead("dmsg-2", "merchant-demo", "user-1");
        service.getReadMessages(new MessageRequest("user-1", paging));
        assertEquals("dmsg-2", this.<MessageResponse>answer("onGetReadMessagesSuccess").getMessages().get(0).getMessageId());

        // The detail listener is set apart from the messages listener. A known ID gives its title,
        // and an unknown one gives MESSAGE_NOT_FOUND.
        service.setMessageDetailListener(listener(MessageDetailListener.class));
        service.getMessageDetail("dmsg-1");
        assertEquals("Welcome!", this.<MessageDetailResponse>answer("onMessageDetailSuccess").getTitle());
        service.getMessageDetail("dmsg-none");
        assertError("onMessageDetailError", "MESSAGE_NOT_FOUND");
    }

    @Test
    public void aDistributedMessageIsFetchedAndItsStatusChanged() throws Exception {
        signIn();
        DistributedMessageService service = bind(DistributedMessageService.class);
        service.setDistributedMessageListener(listener(DistributedMessageListener.class));
        service.getDistributedMessage(new DistributedMessageRequest("dmsg-3", "EN"));
        assertEquals("survey-1", this.<DistributedMessageResponse>answer("onDistributedMessageSuccess").getSurveyId());

        service.setDistributedMessageUpdateStatusListener(listener(DistributedMessageUpdateStatusListener.class));
        service.updateDistributedMessageStatus(new DistributedMessageStatusUpdateRequest("dmsg-3", "READ"));
        // Only the arrival of the success callback for READ matters here; its value is not
        // checked.
        answer("onDistributedMessageUpdateStatusSuccess");
        service.updateDistributedMessageStatus(new DistributedMessageStatusUpdateRequest("dmsg-3", "BOGUS"));
        assertError("onDistributedMessageUpdateStatusError", "INVALID_STATUS");
    }
}
