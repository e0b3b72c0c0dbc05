/*
 * JPA entity for one batch run that generates installment reversals. It holds the batch's motive,
 * flags and status, and owns its items. Items should be attached through addItem so each one
 * points back to this batch.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tribgeraestornoparlote")
@Getter
@Setter
public class GeracaoEstornoParcelamentoEmLote implements EloEntity<Long> {

	/**
	 * Ids come from the database sequence seq_gera_estorno_par_lote.
	 */
	@Id
	@EloSequence(sequenceName = "seq_gera_estorno_par_lote")
	private Long id;
	
	@NotNull
	private LocalDate dataInclusao;
	
	@Column(columnDefinition = "text")
	private String motivo;
	
	private Boolean retornaOrigem;
	
	private Boolean indevido;
		
	@Column(length = 20)
	private String usuario;
	
	/**
	 * The enum is stored by name in a 20-character column.
	 */
	@Column(length = 20)
	@Enumerated(EnumType.STRING)
	private SituacaoGeracaoEstornoParcelamento situacao;
	
	/**
	 * The item's geracao field owns the relation. Cascade and orphanRemoval tie each item's life
	 * to this batch, and JsonIgnore keeps the items out of JSON.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "geracao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<GeracaoEstornoParcelamentoEmLoteItem> itens = new ArrayList<>();
	
	/**
	 * Sets the back-reference before adding the item. Without it the required geracao stays null
	 * and the foreign key is never written.
	 */
	public void addItem(GeracaoEstornoParcelamentoEmLoteItem item) {
		item.setGeracao(this);
        this.itens.add(item);
    }

}
