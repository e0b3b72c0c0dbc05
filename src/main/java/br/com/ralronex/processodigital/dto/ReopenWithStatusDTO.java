/*
 * Request naming a user and a process, with an optional sector and optional subject status change.
 */
package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ReopenWithStatusDTO {
    @NotNull
    private ProcessUserDTO user;

    @NotNull
    private UUID processId;

    private UUID sectorId;

    /**
     * Primitive, so it is false when built with the no-args constructor or left unset in the
     * builder.
     */
    private boolean performStatusChange;

    private UUID newSubjectStatusId;
}
