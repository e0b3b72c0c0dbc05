/*
 * JPA entity for one column of an ArquivoGraficaConfig layout. It names a source tabela and campo
 * or a dynamic field id, along with the column's type, order and size. merge overwrites these
 * editable values from another instance but leaves id and the parent link untouched, so a managed
 * row keeps its identity during ArquivoGraficaConfig.merge.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Entity
@Table(name = "arquivograficaconfigcampo")
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class ArquivoGraficaConfigCampo implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_arquivograficaconfigcampo", applyOnMerge = true)
	private Long id;
	
	/**
	 * Owning side of the relationship that campos maps. It is excluded from JSON and the
	 * metamodel, so serialization does not loop back to the parent.
	 */
	@JsonIgnore
    @MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idarquivograficaconfig")
	@NotNull
	private ArquivoGraficaConfig arquivoGraficaConfig;
	
	@NotNull
	@Size(max = 50)
	private String tabela;
	
	@NotNull
	@Size(max = 50)
	private String campo;
	
	/**
	 * Optional. When present, ArquivoGraficaConfigDTO.from matches the field by this id instead of
	 * by tabela and campo.
	 */
	private Long idCampoDinamico;
	
	@Enumerated(EnumType.STRING)
	@NotNull
	private TipoCampo tipocampo;
	
	@NotNull
	private Long ordem;
	
	@NotNull
	private Long tamanho;
	
	private ArquivoGraficaConfigImpressaoResposta tipoImpressaoResposta; 
	
	public void merge(ArquivoGraficaConfigCampo campoToMerge) {
		this.setTabela(campoToMerge.getTabela());
		this.setCampo(campoToMerge.getCampo());
		this.setIdCampoDinamico(campoToMerge.getIdCampoDinamico());
		this.setTipocampo(campoToMerge.getTipocampo());
		this.setTamanho(campoToMerge.getTamanho());
		this.setTipoImpressaoResposta(campoToMerge.getTipoImpressaoResposta());
		this.setOrdem(campoToMerge.getOrdem());
	}
}
