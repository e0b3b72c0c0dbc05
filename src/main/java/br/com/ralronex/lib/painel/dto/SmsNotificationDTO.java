/*
 * Lombok data holder for an SMS notification; the builder and both constructors set the same four
 * fields, and equality spans all of them, id included.
 */
package br.com.ralronex.lib.painel.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * An SMS notification sent through the painel API.
 */
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
public class SmsNotificationDTO {

    private UUID id;

    private UUID userId;

    private String telefone;

    private String mensagem;
}
