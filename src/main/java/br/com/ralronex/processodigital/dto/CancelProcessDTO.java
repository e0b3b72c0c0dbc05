package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Request to cancel a digital process, with the user who cancels it and why.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CancelProcessDTO {

    @NotNull
    private UUID processId;

    @NotNull
    private UUID userId;

    private UUID sectorId;

    private String reason;
}
