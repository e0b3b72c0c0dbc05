/*
 * Sector tree node from the painel API, linked by parent and child sectors and readable through
 * the SectorSearch view.
 */
package br.com.ralronex.client.painel.dto;

import br.com.ralronex.console.dto.EntidadeDTO;
import br.com.ralronex.lib.painel.dto.intf.SectorSearch;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Only id drives equality and hash, so two sectors whose ids are both null compare equal.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class SectorDTO implements SectorSearch {
    @EqualsAndHashCode.Include
    private UUID id;
    private String name;
    private String acronym;
    private Long position;
    private UUID parentId;
    private SectorDTO parent;
    private List<SectorDTO> sectors = new ArrayList<>();
    private Long numberOfUsers;
    private String code;
    private String orgao;
    private String unidade;
    private String unidadeSEI;
    private Boolean processoDigitalVisible;
    private Boolean visible;
    /**
     * Only the id and nome of the entity are serialized.
     */
    @JsonIncludeProperties({"id", "nome"})
    private EntidadeDTO entidade;

    /**
     * Returns a fresh copy typed as SectorSearch, so adding to it leaves the stored list
     * unchanged.
     */
    public List<SectorSearch> getSectors() {
        return new ArrayList<>(sectors);
    }
}
