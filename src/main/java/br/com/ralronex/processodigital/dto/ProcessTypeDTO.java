/*
 * Read-only carrier for a process type: Lombok supplies getters, both constructors, a builder and
 * toString, and with no setters its values are fixed at construction.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.ProcessTypeIntf;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class ProcessTypeDTO implements ProcessTypeIntf {
    /**
     * Checked only when Bean Validation runs on this object; the builder accepts a null id.
     */
    @NotNull
    private Long id;

    private String name;

    private String description;

    private SectorDTO sectorDefault;
}
