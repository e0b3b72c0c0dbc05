/*
 * Stores the header of one confirmation file for automatic debit, such as the generation date, the
 * agreement code, the bank and the sequence numbers. It owns the inconsistencies found in that
 * file.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBARQUIVOCONFDEBITOAUTOMAT")
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(of = { "id" })
public class DebitoAutomaticoArquivoConfirmacao implements EloEntity<Long> {

	// The id is tied to the S05ARQUIVOCONFDEBITOAUTOMAT sequence through the annotation.
	@Id
	@EloSequence(sequenceName = "S05ARQUIVOCONFDEBITOAUTOMAT")
	private Long id;
	private LocalDate dataGeracao;
	private String codigoConvenio;
	private String nomeEmpresa;
	private Long codigoBanco;
	private String nomeBanco;
	private Long nsa;
	private Long versaoLayout;
	private Long sequenciaArquivo;

	// The foreign key is written by the child's arquivoConfirmacao field, so each inconsistency
	// must have that set. Cascade ALL saves and deletes children with the file, and orphan removal
	// deletes any child taken out of this list.
	@OneToMany(mappedBy = "arquivoConfirmacao", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JsonIgnore
	@ToString.Exclude
	private List<DebitoAutomaticoInconsistencia> inconsistencias = new ArrayList<>();

}
