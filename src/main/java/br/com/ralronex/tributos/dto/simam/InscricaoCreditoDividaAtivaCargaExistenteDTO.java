/*
 * Holds an existing active-debt credit inscription and derives a text key for grouping such
 * records. Lombok generates an all-fields constructor taking arguments in declaration order, plus
 * accessors, toString, equals and hashCode. The key method unwraps the three type objects to their
 * codes and joins them with the numeric fields and the inscription date.
 */
package br.com.ralronex.tributos.dto.simam;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.time.LocalDate;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class InscricaoCreditoDividaAtivaCargaExistenteDTO {
	private TipoNaturezaCredito idTipoNaturezaCredito;
	private ClassificacaoTipoTributo idTipoCredito; 
	private TipoOperacaoCredito idTipoOperacaoCredito;
	private LocalDate dtInscricao;
	private Long nrAnoBase;
	private Long cdControleLeiAto;
	private Long nrCredito;
	private Long nrAnoCredito;
	private Long idInscricao;
	
	/**
	 * Records that share operation type, credit number and year, nature, credit type, base year,
	 * law control code and inscription date produce the same key.
	 */
	public String buildChaveAgrupamento() {
		// A null type object yields a null code here instead of throwing.
		Long tipoOperacao = Optional.ofNullable(this.idTipoOperacaoCredito).map(TipoOperacaoCredito::getCodigo).orElse(null);
		Long tipoNatureza = Optional.ofNullable(this.idTipoNaturezaCredito).map(TipoNaturezaCredito::getCodigo).orElse(null);
		Integer tipoCredito = Optional.ofNullable(this.idTipoCredito).map(ClassificacaoTipoTributo::getValue).orElse(null);
		
		// A null number prints as the text null, so operation 1 and credit 45 with all other
		// numbers null give 1-45-null-null-null-null-null- followed by the date. dtInscricao must
		// be non-null, because toString is called on it directly.
		return String.format("%d-%d-%d-%d-%d-%d-%d-%s", tipoOperacao, nrCredito, nrAnoCredito, tipoNatureza, tipoCredito, nrAnoBase, cdControleLeiAto, dtInscricao.toString());
	}
}
