/*
 * Request to create a signature request on a process movement: the user, process and sector are
 * required by bean validation, while the envelope and documents are optional.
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

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessMovementSignRequestCreateDTO  {

    @NotNull
    private ProcessUserDTO user;

    @NotNull
    private UUID processId;

    @NotNull
    private UUID sectorId;

    /**
     * Unlike user, processId and sectorId, this carries no constraint and may be null.
     */
    private UUID envelopeId;

    /**
     * Defaults to an empty list through the builder, so leaving it unset means no documents.
     */
    @Builder.Default
    private List<UUID> documentsIds = new ArrayList<>();
}
