/*
 * Flattens a TipoRequerimento entity into a listing row, copying its own fields and pulling the
 * divida code and description out of its nested divida object.
 */
package br.com.ralronex.tributos.dto.requerimento;

import br.com.ralronex.tributos.domain.TipoRequerimento;

import java.util.Objects;

import lombok.Data;

/**
 * DTO que representa um tipo de requerimento da listagem
 */
@Data
public class TipoRequerimentoListagemDTO {
    private Long id;
    private String descricao;
    private Long divida;
    private String descricaoDivida;
    private Boolean ativo;
    private Long prazoPagamento;
    private Boolean permiteAlterarVencimentoDebito;

    /**
     * The argument must be non-null because its getters are called directly, and every field
     * except the divida pair is copied as-is, nulls included.
     */
    public static TipoRequerimentoListagemDTO from(TipoRequerimento tipoRequerimento) {
        TipoRequerimentoListagemDTO dto = new TipoRequerimentoListagemDTO();
        dto.setId(tipoRequerimento.getId());
        dto.setDescricao(tipoRequerimento.getDescricao());

        // Without a divida, both divida fields stay null instead of failing with a
        // NullPointerException.
        if (Objects.nonNull(tipoRequerimento.getDivida())) {
            dto.setDivida(tipoRequerimento.getDivida().getDivida());
            dto.setDescricaoDivida(tipoRequerimento.getDivida().getDescricao());
        }
        dto.setAtivo(tipoRequerimento.getAtivo());
        dto.setPrazoPagamento(tipoRequerimento.getPrazoPagamento());
        dto.setPermiteAlterarVencimentoDebito(tipoRequerimento.getPermiteAlterarVencimentoDebito());
        return dto;
    }
}
