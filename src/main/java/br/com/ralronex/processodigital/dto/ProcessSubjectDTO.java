/*
 * A process subject with its id, name, default sector and process type, implementing
 * ProcessSubjectIntf. The @NotNull checks on id and process type apply only when bean validation
 * runs on the object.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.ProcessSubjectIntf;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ProcessSubjectDTO implements ProcessSubjectIntf {

    @NotNull
    private Long id;
    private String name;
    /**
     * This is not one of the interface overrides and has no constraint, so it may be null.
     */
    private SectorDTO sectorDefault;

    @NotNull
    private ProcessTypeDTO processType;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public SectorDTO getSectorDefault() {
        return sectorDefault;
    }

    @Override
    public ProcessTypeDTO getProcessType() {
        return processType;
    }
}
