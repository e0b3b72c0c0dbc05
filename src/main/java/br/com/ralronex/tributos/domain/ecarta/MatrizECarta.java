/*
 * Maps one row of tribecartamatriz, holding the settings kept for a matrix code: description,
 * posting card, contract, export model and file limits. Only the three text fields carry length
 * limits, and these are checked only when a Bean Validation validator runs.
 */
package br.com.ralronex.tributos.domain.ecarta;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@NoArgsConstructor(force = true)
@Table(name = "tribecartamatriz")
public class MatrizECarta implements EloEntity<Long> {

	@Id
	@Column(name = "ecartamatriz", updatable = false, nullable = false)
	@EloSequence(sequenceName = "S05MATRIZECARTA", applyOnMerge = true)
	private Long id;

	private String matriz;

	private Boolean pdfUnico;

	private Boolean geraArquivoComplementar;

	@Length(max = 100, message = "Tamanho Máximo para Descrição é de 100")
	private String descricao;

	/**
	 * The column names differ from the field names, so each mapping is given explicitly; the
	 * 30-character limit applies here and to contrato.
	 */
	@Length(max = 30, message = "Tamanho Máximo para Cartão Postagem é de 30")
	@Column(name = "ecartacartaopostagem")
	private String cartaoPostagem;

	@Length(max = 30, message = "Tamanho Máximo para Carta Contrato é de 30")
	@Column(name = "ecartacontrato")
	private String contrato;

	private Long modeloArquivoExportacao;

	private Long qtdeMaximaArquivos;
}
