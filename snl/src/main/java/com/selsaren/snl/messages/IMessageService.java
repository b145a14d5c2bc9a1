package com.selsaren.snl.messages;

/**
 * Service managing the messages.
 */
public interface IMessageService {

}
