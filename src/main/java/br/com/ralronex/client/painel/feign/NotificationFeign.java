/*
 * Calls the painel notifications endpoint under eureka-host, or localhost:4200 when it is unset.
 * It covers paged search, marking as read, unread counts, and publishing in-app, email and SMS
 * notifications. Each method maps to one HTTP call that returns the server's DTO.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.client.painel.dto.NotificationSearchDTO;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.lib.painel.dto.CountNotReaded;
import br.com.ralronex.lib.painel.dto.DataNotificationDTO;
import br.com.ralronex.lib.painel.dto.EmailNotificationDTO;
import br.com.ralronex.lib.painel.dto.NotificationDTO;
import br.com.ralronex.lib.painel.dto.SmsNotificationDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "notification",
		url = "${eureka-host:http://localhost:4200}/painel-api/api/notifications")
public interface NotificationFeign {
	@GetMapping
	EloPage<NotificationSearchDTO> findAllBy(@RequestParam(name = "search", required = false) final String search, Pageable pageable);

	/**
	 * The id list has no annotation, so it is written as the PUT request body.
	 */
	@PutMapping
	void markReaded(final List<UUID> notificationIds);

	@PutMapping("/mark-all-readed")
	void markAllReaded();

	/**
	 * Both countNotReaded overloads hit the same path; this one sends no cidadao parameter, while
	 * the other adds it when given.
	 */
	@GetMapping("/count-not-readed")
	CountNotReaded countNotReaded();

	@GetMapping("/count-not-readed")
	CountNotReaded countNotReaded(@RequestParam(name = "cidadao", required = false) final Boolean cidadao);

	@PostMapping
	NotificationDTO publishMessage(@RequestBody final DataNotificationDTO dataNotification);

	/**
	 * Email and SMS use their own sub-paths and get back the same DTO type they send.
	 */
	@PostMapping("/email")
	EmailNotificationDTO publishEmail(@RequestBody final EmailNotificationDTO emailNotification);

	@PostMapping("/sms")
	SmsNotificationDTO publishSms(@RequestBody final SmsNotificationDTO smsNotification);
}
