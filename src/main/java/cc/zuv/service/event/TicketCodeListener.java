/*
 * Logs TicketCodeEvent events with the handling thread's name through three asynchronous
 * listeners: one for every event, one only for type 1, and one for type 2 that runs after the
 * publishing transaction commits, or at once when no transaction is active.
 */
package cc.zuv.service.event;

import lombok.extern.slf4j.Slf4j;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
@Slf4j
public class TicketCodeListener {

	@Async
	@EventListener
	public void dualEvent(TicketCodeEvent event) {
		log.info("dualEvent code : {} - {}", event.getCode(), Thread.currentThread().getName());
	}

	@Async
	@EventListener(condition = "#event.type == 1")
	public void dualEventCondition(TicketCodeEvent event) {
		log.info("dualEventCondition code : {} - {}", event.getCode(), Thread.currentThread().getName());
	}

	@Async
	@TransactionalEventListener(condition = "#event.type == 2", fallbackExecution = true)
	public void dualEventTransactional(TicketCodeEvent event) {
		log.info("dualEventTransactional code : {} - {}", event.getCode(), Thread.currentThread().getName());
	}
}
