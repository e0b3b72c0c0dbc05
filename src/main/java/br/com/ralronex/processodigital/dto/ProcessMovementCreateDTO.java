/*
 * Read-only request object with getters only, built by the Lombok builder or the all-args
 * constructor. The @NotNull constraints take effect only when a Bean Validation validator runs on
 * it.
 */
package br.com.ralronex.processodigital.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Request to add a movement (dispatch, status change, ...) to a digital process.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessMovementCreateDTO {

    @NotNull
    private UUID processId;

    @NotNull
    private ProcessUserDTO user;

    @NotNull
    private UUID sectorId;

    private UUID sectorToId;

    private ProcessMovementStatus status;

    private String description;

    /**
     * When the builder does not set documents, it starts the list empty rather than null.
     */
    @Builder.Default
    private List<ProcessDocumentDTO> documents = new ArrayList<>();
}
