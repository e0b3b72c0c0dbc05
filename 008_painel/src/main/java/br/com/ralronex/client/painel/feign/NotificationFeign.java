/*
 * Declares the calls that a Feign proxy makes to the panel notification API: a paged search,
 * marking notifications as read, counting unread ones and publishing a new notification. Spring
 * generates the implementation at runtime.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.client.painel.dto.NotificationSearchDTO;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.lib.painel.dto.CountNotReaded;
import br.com.ralronex.lib.painel.dto.DataNotificationDTO;
import br.com.ralronex.lib.painel.dto.NotificationDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The base URL comes from the eureka-host property and falls back to localhost:4200 when that
 * property is unset. Each mapping path below is appended to this base URL.
 */
@FeignClient(name= "notification", url = "${eureka-host:http://localhost:4200}/painel-api/api/notifications")
public interface NotificationFeign {

    @GetMapping
    EloPage<NotificationSearchDTO> findAllBy(@RequestParam(name = "search", required = false) String search, Pageable pageable);

    /**
     * Feign sends the unannotated list as the request body of the PUT.
     */
    @PutMapping
    void markReaded(List<UUID> notifications);

    @GetMapping("/count-not-readed")
    CountNotReaded countNotReaded();

    @PostMapping
    NotificationDTO publishMessage(@RequestBody DataNotificationDTO notification);
}
