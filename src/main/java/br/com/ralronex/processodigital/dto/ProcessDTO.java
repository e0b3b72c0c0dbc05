/*
 * Read-only response object with getters only, built by the Lombok builder or the all-args
 * constructor. No field has a default or a constraint, so any of them may be null.
 */
package br.com.ralronex.processodigital.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A digital process as the processo-digital API returns it.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessDTO {

    private UUID id;

    private Long number;

    private Integer year;

    private String numberYear;

    private String title;

    private String body;

    private ProcessSubjectDTO subject;

    private ProcessTypeDTO processType;

    private SectorDTO sector;

    private ProcessUserDTO user;

    /**
     * archived is a Boolean wrapper, so it is null when no value was set.
     */
    private Boolean archived;

    private LocalDateTime createdAt;
}
