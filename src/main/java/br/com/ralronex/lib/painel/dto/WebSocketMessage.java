/*
 * Immutable WebSocket message pairing a topic with a text payload.
 */
package br.com.ralronex.lib.painel.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@ToString
public class WebSocketMessage {

    @NotBlank
    private String topic;

    /**
     * The all-args constructor and builder reject null here; the no-args constructor leaves it
     * null.
     */
    @NonNull
    private String payload;

}
