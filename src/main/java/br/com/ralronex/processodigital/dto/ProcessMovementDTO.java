package br.com.ralronex.processodigital.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A movement of a digital process as the processo-digital API returns it.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessMovementDTO {

    private UUID id;

    private UUID processId;

    private ProcessUserDTO user;

    private SectorDTO sector;

    private SectorDTO sectorTo;

    private ProcessMovementStatus status;

    private String description;

    private LocalDateTime createdAt;
}
