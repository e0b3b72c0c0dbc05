/*
 * JPA entity for one line of a debt query result on CONSULTADEBITOITEM, tied to its parent
 * ConsultaDebito. The static factory of builds a line by copying a DebitoConstituidoItemDTO field
 * by field and attaching the given parent. Identifiers are kept as raw Long codes rather than
 * relations, and equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "CONSULTADEBITOITEM")
public class ConsultaDebitoItem implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_consultadebitoitem")
	private Long id;

	/**
	 * Loaded lazily, so reading the parent's fields outside an open persistence context can fail.
	 * The foreign key idconsultadebito points at the parent's id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idconsultadebito", referencedColumnName = "id")
	private ConsultaDebito consultaDebito;

	private Long idDebitoTributo;

	private Long entidade;

	private Long exercicio;

	private Long tipoCadastro;

	private Long cadastroGeral;

	private Long pessoa;

	private Long divida;

	private Long tipoTributo;

	private Long situacaoLegal;

	/**
	 * Every amount starts at zero for an item built through the no-arg constructor. The factory of
	 * then overwrites each amount with the DTO's value, so a null from the DTO is stored as null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	private BigDecimal valorJuros = BigDecimal.ZERO;

	private BigDecimal valorMulta = BigDecimal.ZERO;

	private BigDecimal valorCorrecao = BigDecimal.ZERO;

	private BigDecimal valorLiquido = BigDecimal.ZERO;

	private BigDecimal valorHonorario = BigDecimal.ZERO;

	/**
	 * Leaves id unset and attaches the parent exactly as passed, so the caller must supply the
	 * ConsultaDebito this line belongs to.
	 */
	public static ConsultaDebitoItem of(final DebitoConstituidoItemDTO dto, final ConsultaDebito consultaDebito) {
		ConsultaDebitoItem consultaDebitoItem = new ConsultaDebitoItem();
		consultaDebitoItem.setConsultaDebito(consultaDebito);
		consultaDebitoItem.setIdDebitoTributo(dto.getIdDebitoTributo());
		consultaDebitoItem.setEntidade(dto.getEntidade());
		consultaDebitoItem.setExercicio(dto.getExercicio());
		consultaDebitoItem.setTipoCadastro(dto.getTipoCadastro());
		consultaDebitoItem.setCadastroGeral(dto.getCadastroGeral());
		consultaDebitoItem.setPessoa(dto.getPessoa());
		consultaDebitoItem.setDivida(dto.getDivida());
		consultaDebitoItem.setTipoTributo(dto.getTipoTributo());
		consultaDebitoItem.setSituacaoLegal(dto.getSituacaoLegal());
		consultaDebitoItem.setValor(dto.getValor());
		consultaDebitoItem.setValorJuros(dto.getValorJuros());
		consultaDebitoItem.setValorMulta(dto.getValorMulta());
		consultaDebitoItem.setValorCorrecao(dto.getValorCorrecao());
		consultaDebitoItem.setValorLiquido(dto.getValorLiquido());
		consultaDebitoItem.setValorHonorario(dto.getValorHonorario());
		return consultaDebitoItem;
	}

}
