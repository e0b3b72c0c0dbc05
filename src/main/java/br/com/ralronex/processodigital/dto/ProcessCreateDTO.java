/*
 * Read-only request object with getters only, built through the Lombok builder or the all-args
 * constructor. The @NotNull fields are checked only when a Bean Validation validator runs on the
 * object.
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
 * Request to open a digital process.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessCreateDTO {

    @NotNull
    private String title;

    private String body;

    @NotNull
    private Long subjectId;

    @NotNull
    private UUID sectorId;

    private ProcessUserDTO user;

    /**
     * When the builder does not set requesters or documents, it starts them as empty lists rather
     * than null.
     */
    @Builder.Default
    private List<ProcessComunicantDTO> requesters = new ArrayList<>();

    @Builder.Default
    private List<ProcessDocumentDTO> documents = new ArrayList<>();
}
