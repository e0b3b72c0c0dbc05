package br.com.ralronex.agendamento.client.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpMethod;

/**
 * A job of the remote scheduler: on the cron, it calls url with httpMethod under the tenant.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AgendamentoDTO {

    private String id;

    private String tenant;

    private String cron;

    private String url;

    private HttpMethod httpMethod;
}
