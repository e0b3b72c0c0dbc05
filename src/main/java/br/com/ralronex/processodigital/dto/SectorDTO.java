/*
 * Minimal sector reference of id, name and acronym, exposed through Lombok getters, constructors
 * and a builder; no setters, so fixed once built.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.SectorIntf;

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
public class SectorDTO implements SectorIntf {
    @NotNull
    private UUID id;

    private String name;

    private String acronym;
}
