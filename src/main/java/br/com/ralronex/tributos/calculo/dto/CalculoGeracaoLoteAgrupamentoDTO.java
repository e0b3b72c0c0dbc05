/*
 * Converts one grouping setting of a batch generation between its flat entity form and a DTO that
 * nests the field details in a CampoDetalheDTO. toEntity flattens the nested field into separate
 * columns and attaches the given parent lot. of does the reverse: it rebuilds the nested field and
 * keeps only the parent's id.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLoteAgrupamento;

import lombok.Data;

@Data
public class CalculoGeracaoLoteAgrupamentoDTO {
    private Long id;
    private Long idGeracaoLote;
    private CampoDetalheDTO campo;
    private Long ordemAgrupamento;

    public CalculoGeracaoLoteAgrupamento toEntity(CalculoGeracaoLote calculoGeracaoLote) {
        CalculoGeracaoLoteAgrupamento agrupamento = new CalculoGeracaoLoteAgrupamento();
        agrupamento.setId(getId());
        agrupamento.setCalculoGeracaoLote(calculoGeracaoLote);
        // campo must be set before toEntity is called, or each getCampo() call here throws a
        // NullPointerException.
        agrupamento.setDescricao(getCampo().getDescricao());
        agrupamento.setTabela(getCampo().getTabela());
        // The field's nome is stored in the entity's campo column, so the property names differ
        // between the two forms.
        agrupamento.setCampo(getCampo().getNome());
        agrupamento.setIdCampoDinamico(getCampo().getIdCampoDinamico());
        agrupamento.setAliasCampo(getCampo().getAliasCampo());
        agrupamento.setTipoCampo(getCampo().getTipo());
        agrupamento.setOrdem(getOrdemAgrupamento());
        return agrupamento;
    }

    public static CalculoGeracaoLoteAgrupamentoDTO of(CalculoGeracaoLoteAgrupamento agrupamento) {
        CalculoGeracaoLoteAgrupamentoDTO agrupamentoDTO = new CalculoGeracaoLoteAgrupamentoDTO();
        agrupamentoDTO.setId(agrupamento.getId());
        // The entity must already be linked to its parent lot, because its id is read here without
        // a null check.
        agrupamentoDTO.setIdGeracaoLote(agrupamento.getCalculoGeracaoLote().getId());
        CampoDetalheDTO campoDetalheDTO = new CampoDetalheDTO();
        campoDetalheDTO.setTabela(agrupamento.getTabela());
        campoDetalheDTO.setNome(agrupamento.getCampo());
        campoDetalheDTO.setIdCampoDinamico(agrupamento.getIdCampoDinamico());
        campoDetalheDTO.setDescricao(agrupamento.getDescricao());
        campoDetalheDTO.setTipo(agrupamento.getTipoCampo());
        campoDetalheDTO.setAliasCampo(agrupamento.getAliasCampo());
        agrupamentoDTO.setCampo(campoDetalheDTO);
        agrupamentoDTO.setOrdemAgrupamento(agrupamento.getOrdem());
        return agrupamentoDTO;
    }
}
