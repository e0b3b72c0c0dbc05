/*
 * Pairs a user and a sector, both as nested DTOs, with a timestamp; values come in through the
 * builder or all-args constructor.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.ProcessViewedIntf;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ProcessViewedDTO implements ProcessViewedIntf {
    private UUID id;

    private ProcessUserDTO user;

    private SectorDTO sector;

    /**
     * LocalDateTime carries no zone or offset.
     */
    private LocalDateTime viewingDate;
}
