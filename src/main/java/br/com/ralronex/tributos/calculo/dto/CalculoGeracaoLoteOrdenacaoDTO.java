/*
 * Carries one ordering entry of a batch generation and converts it to and from the
 * CalculoGeracaoLoteOrdenacao entity. toEntity flattens the nested CampoDetalheDTO, alias
 * included, into the entity's columns, and of rebuilds that nested object from them, so the two
 * methods must copy the same set of values.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLoteOrdenacao;

import lombok.Data;

@Data
public class CalculoGeracaoLoteOrdenacaoDTO {

	private Long id;
	
	private Long idGeracaoLote;
	
	private CampoDetalheDTO campo;
	
	/**
	 * Copied unchanged in both directions; nothing here checks it for gaps or duplicates.
	 */
	private Long ordem;
	
    /**
     * Requires campo to be set; the given batch becomes the owner and idGeracaoLote is not read.
     */
    public CalculoGeracaoLoteOrdenacao toEntity(CalculoGeracaoLote calculoGeracaoLote) {
    	CalculoGeracaoLoteOrdenacao ordenacao = new CalculoGeracaoLoteOrdenacao();
    	ordenacao.setId(this.getId());
    	ordenacao.setCalculoGeracaoLote(calculoGeracaoLote);
    	ordenacao.setDescricao(this.getCampo().getDescricao());
    	ordenacao.setTabela(this.getCampo().getTabela());
    	ordenacao.setCampo(this.getCampo().getNome());
    	ordenacao.setIdCampoDinamico(this.getCampo().getIdCampoDinamico());
    	ordenacao.setAliasCampo(this.getCampo().getAliasCampo());
    	ordenacao.setTipoCampo(this.getCampo().getTipo());
    	ordenacao.setOrdem(this.getOrdem());
    	
    	return ordenacao;
    }
	
	/**
	 * Requires the entity to have its batch, whose id becomes idGeracaoLote.
	 */
	public static CalculoGeracaoLoteOrdenacaoDTO of(CalculoGeracaoLoteOrdenacao ordenacao) {
		CalculoGeracaoLoteOrdenacaoDTO ordenacaoDTO = new CalculoGeracaoLoteOrdenacaoDTO();
		ordenacaoDTO.setId(ordenacao.getId());
		ordenacaoDTO.setIdGeracaoLote(ordenacao.getCalculoGeracaoLote().getId());
		
		CampoDetalheDTO campoDetalheDTO = new CampoDetalheDTO();
		campoDetalheDTO.setTabela(ordenacao.getTabela());
		campoDetalheDTO.setNome(ordenacao.getCampo());
		campoDetalheDTO.setIdCampoDinamico(ordenacao.getIdCampoDinamico());
		campoDetalheDTO.setDescricao(ordenacao.getDescricao());
		campoDetalheDTO.setAliasCampo(ordenacao.getAliasCampo());
		campoDetalheDTO.setTipo(ordenacao.getTipoCampo());
		
		ordenacaoDTO.setCampo(campoDetalheDTO);
		
		ordenacaoDTO.setOrdem(ordenacao.getOrdem());
		
		return ordenacaoDTO;
	}
	
}
