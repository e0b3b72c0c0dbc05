/*
 * Read-only link between a process-sector id and its sector, built through the builder or the
 * constructors and exposed through ProcessSectorIntf with a generated toString.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.ProcessSectorIntf;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ProcessSector implements ProcessSectorIntf {
    private UUID id;
    private SectorDTO sector;
}
