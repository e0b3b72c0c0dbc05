/*
 * Records how much of one tax debit installment a boleto covers, split into principal, interest,
 * fine, correction and fee amounts plus per-component discounts, and keyed by the boleto together
 * with the installment. Static factories build a row from an installment entity, from several
 * DTOs, or by moving an existing row onto another boleto. Two of the DTO factories scale the
 * amounts by a partial-settlement percentage. add folds rows into a running sum, and the total
 * getters combine the components. The four transient "Acrescimo" values are filled only by the
 * first factory and by add, so a row read back from the database carries them as zero.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.AgrupamentoTributosDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDebitoDTO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Boleto de débito.
 *
 */
@Entity
@Table(name = "tribbloquetodebito")
@EqualsAndHashCode(of={"id"})
@Getter
@Setter
public class BoletoDebito implements EloEntity<BoletoDebitoID>, Serializable {

	// Composite key made of entity, boleto year, boleto number and installment. Equality and
	// hashCode use only this id, so two rows with the same key compare equal whatever their
	// amounts.
	@EmbeddedId
	private BoletoDebitoID id;

	// Every amount starts at zero so that add and the total getters can sum a fresh instance
	// directly. Those methods call BigDecimal.add on these fields and need them non-null, so a
	// null copied in from a factory source makes them throw.
	private BigDecimal valorPrincipal = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	private BigDecimal valorAtualizacao = BigDecimal.ZERO;
	private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;
	private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
	private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
	private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;
	// Factories and add wrap this source value in Optional and turn null into zero.
	// getValorTotalDesconto does the same when reading the field.
	private BigDecimal valorDescontoJurosFinan = BigDecimal.ZERO;
	private BigDecimal valorHonorario = BigDecimal.ZERO;

	// The Acrescimo fields are not mapped to columns. Only getValorTotalComAcrescimos and
	// getValorTotalComAcrescimosAndHonorarios read them.
	@Transient
	private BigDecimal valorPrincipalAcrescimo = BigDecimal.ZERO;
	@Transient
	private BigDecimal valorJurosAcrescimo = BigDecimal.ZERO;
	@Transient
	private BigDecimal valorMultaAcrescimo = BigDecimal.ZERO;
	@Transient
	private BigDecimal valorCorrecaoAcrescimo = BigDecimal.ZERO;


	// Walks from the key to the installment and then to its id. It throws if either the key or the
	// installment is unset.
	public Long getIdDebitoParcelaTributo() {
		return getId().getDebitoParcelaTributo().getId();
	}

	// Copies amounts from the installment itself and seeds each Acrescimo field with the matching
	// base amount. Component discounts stay zero, so getValorTotalDesconto is zero here and the
	// installment's discount lives only in valorDesconto. With principal 100, interest 5, fine 2
	// and correction 3, getValorTotalComAcrescimos returns 110.
	public static BoletoDebito of(Bloqueto boleto, DebitoParcelaTributo debitoParcelaTributo) {
		BoletoDebitoID boletoDebitoID = new BoletoDebitoID();
		boletoDebitoID.setDebitoParcelaTributo(debitoParcelaTributo);
		boletoDebitoID.setEntidade(boleto.getEntidade());
		boletoDebitoID.setExercicioBoleto(boleto.getExercicioBloqueto());
		boletoDebitoID.setBoleto(boleto.getBloqueto());

		BoletoDebito boletoDebito = new BoletoDebito();
		boletoDebito.setId(boletoDebitoID);
		boletoDebito.setValorPrincipal(debitoParcelaTributo.getValor());
		boletoDebito.setValorJuros(debitoParcelaTributo.getValorJuros());
		boletoDebito.setValorMulta(debitoParcelaTributo.getValorMulta());
		boletoDebito.setValorCorrecao(debitoParcelaTributo.getValorCorrecao());
		boletoDebito.setValorDesconto(debitoParcelaTributo.getValorDesconto());
		boletoDebito.setValorPrincipalAcrescimo(boletoDebito.getValorPrincipal());
		boletoDebito.setValorJurosAcrescimo(boletoDebito.getValorJuros());
		boletoDebito.setValorMultaAcrescimo(boletoDebito.getValorMulta());
		boletoDebito.setValorCorrecaoAcrescimo(boletoDebito.getValorCorrecao());

		return boletoDebito;
	}

	// The installment supplies only the key. Every amount comes from the DTO, with valorDesconto
	// taken from the DTO's total discount. The Acrescimo fields are left at zero.
	public static BoletoDebito of(Bloqueto boleto, DebitoParcelaTributo debitoParcelaTributo, DebitoEmAbertoDTO debitoBoletoDTO) {
		BoletoDebitoID boletoDebitoID = new BoletoDebitoID();
		boletoDebitoID.setDebitoParcelaTributo(debitoParcelaTributo);
		boletoDebitoID.setEntidade(boleto.getEntidade());
		boletoDebitoID.setExercicioBoleto(boleto.getExercicioBloqueto());
		boletoDebitoID.setBoleto(boleto.getBloqueto());

		BoletoDebito boletoDebito = new BoletoDebito();
		boletoDebito.setId(boletoDebitoID);
		boletoDebito.setValorPrincipal(debitoBoletoDTO.getValorPrincipal());
		boletoDebito.setValorJuros(debitoBoletoDTO.getValorJuros());
		boletoDebito.setValorMulta(debitoBoletoDTO.getValorMulta());
		boletoDebito.setValorCorrecao(debitoBoletoDTO.getValorCorrecao());
		boletoDebito.setValorDescontoPrincipal(debitoBoletoDTO.getValorDescontoPrincipal());
		boletoDebito.setValorDescontoJuros(debitoBoletoDTO.getValorDescontoJuros());
		boletoDebito.setValorDescontoMulta(debitoBoletoDTO.getValorDescontoMulta());
		boletoDebito.setValorDescontoCorrecao(debitoBoletoDTO.getValorDescontoCorrecao());
		boletoDebito.setValorDescontoJurosFinan(Optional.ofNullable(debitoBoletoDTO.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));
		boletoDebito.setValorDesconto(debitoBoletoDTO.getValorTotalDesconto());
		boletoDebito.setValorHonorario(debitoBoletoDTO.getValorHonorario());

		return boletoDebito;
	}

	// A stub DebitoParcelaTributo holding only the DTO's id is enough to fill the key. The DTO's
	// financing discount and fee are not read, so valorDescontoJurosFinan and valorHonorario stay
	// zero.
	public static BoletoDebito of(Bloqueto boleto, BoletoEspecialDebitoDTO debitoBoletoDTO) {
		DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
		debitoParcelaTributo.setId(debitoBoletoDTO.getIdDebitoParcelaReceita());

		BoletoDebitoID boletoDebitoID = new BoletoDebitoID();
		boletoDebitoID.setBoleto(boleto.getBloqueto());
		boletoDebitoID.setEntidade(boleto.getEntidade());
		boletoDebitoID.setExercicioBoleto(boleto.getExercicioBloqueto());
		boletoDebitoID.setDebitoParcelaTributo(debitoParcelaTributo);

		BoletoDebito boletoDebito = new BoletoDebito();
		boletoDebito.setId(boletoDebitoID);
		boletoDebito.setValorPrincipal(debitoBoletoDTO.getValorPrincipal());
		boletoDebito.setValorJuros(debitoBoletoDTO.getValorJuros());
		boletoDebito.setValorMulta(debitoBoletoDTO.getValorMulta());
		boletoDebito.setValorDescontoPrincipal(debitoBoletoDTO.getValorDescontoPrincipal());
		boletoDebito.setValorCorrecao(debitoBoletoDTO.getValorCorrecao());
		boletoDebito.setValorDescontoJuros(debitoBoletoDTO.getValorDescontoJuros());
		boletoDebito.setValorDescontoMulta(debitoBoletoDTO.getValorDescontoMulta());
		boletoDebito.setValorDesconto(debitoBoletoDTO.getValorDescontos());
		boletoDebito.setValorDescontoCorrecao(debitoBoletoDTO.getValorDescontoCorrecao());

		return boletoDebito;
	}

	// The four base amounts are multiplied by the percentage and rounded to two places with
	// HALF_EVEN, but the discounts are copied unscaled. Example: principal 150.25 with percentage
	// 0.5 gives 75.125, which rounds to 75.12.
	public static BoletoDebito of(Bloqueto boleto, DebitoPagamentoNegociadoDTO debito, BigDecimal percentualBaixaParcial) {
		DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
		debitoParcelaTributo.setId(debito.getIdDebitoParcelaReceita());

		BoletoDebitoID boletoDebitoID = new BoletoDebitoID();
		boletoDebitoID.setBoleto(boleto.getBloqueto());
		boletoDebitoID.setEntidade(boleto.getEntidade());
		boletoDebitoID.setExercicioBoleto(boleto.getExercicioBloqueto());
		boletoDebitoID.setDebitoParcelaTributo(debitoParcelaTributo);

		BoletoDebito boletoDebito = new BoletoDebito();
		boletoDebito.setId(boletoDebitoID);
		boletoDebito.setValorPrincipal(debito.getValorPrincipal().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorJuros(debito.getValorJuros().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorMulta(debito.getValorMulta().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorCorrecao(debito.getValorCorrecao().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorDescontoPrincipal(debito.getValorDescontoPrincipal());
		boletoDebito.setValorDescontoJuros(debito.getValorDescontoJuros());
		boletoDebito.setValorDescontoMulta(debito.getValorDescontoMulta());
		boletoDebito.setValorDesconto(debito.getValorDescontos());
		boletoDebito.setValorDescontoCorrecao(debito.getValorDescontoCorrecao());
		boletoDebito.setValorDescontoJurosFinan(Optional.ofNullable(debito.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));

		return boletoDebito;
	}

	// Scales the four base amounts the same way as the DebitoPagamentoNegociadoDTO factory, but
	// recomputes valorDesconto from the components instead of copying a DTO total. The fee is not
	// read.
	public static BoletoDebito of(Bloqueto boleto, AgrupamentoTributosDTO tributosDTO, BigDecimal percentualBaixaParcial) {
		DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
		debitoParcelaTributo.setId(tributosDTO.getIdDebitoParcelaTributo());

		BoletoDebitoID boletoDebitoID = new BoletoDebitoID();
		boletoDebitoID.setBoleto(boleto.getBloqueto());
		boletoDebitoID.setEntidade(boleto.getEntidade());
		boletoDebitoID.setExercicioBoleto(boleto.getExercicioBloqueto());
		boletoDebitoID.setDebitoParcelaTributo(debitoParcelaTributo);

		BoletoDebito boletoDebito = new BoletoDebito();
		boletoDebito.setId(boletoDebitoID);
		boletoDebito.setValorPrincipal(tributosDTO.getValorPrincipal().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorJuros(tributosDTO.getValorJuros().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorMulta(tributosDTO.getValorMulta().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorCorrecao(tributosDTO.getValorCorrecao().multiply(percentualBaixaParcial).setScale(2, RoundingMode.HALF_EVEN));
		boletoDebito.setValorDescontoPrincipal(tributosDTO.getValorDescontoPrincipal());
		boletoDebito.setValorDescontoJuros(tributosDTO.getValorDescontoJuros());
		boletoDebito.setValorDescontoMulta(tributosDTO.getValorDescontoMulta());
		boletoDebito.setValorDescontoCorrecao(tributosDTO.getValorDescontoCorrecao());
		boletoDebito.setValorDescontoJurosFinan(Optional.ofNullable(tributosDTO.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));
		// The stored discount here is the sum of the principal, interest, fine, correction and
		// financing discounts.
		boletoDebito.setValorDesconto(boletoDebito.getValorDescontoPrincipal()
				.add(boletoDebito.getValorDescontoJuros())
				.add(boletoDebito.getValorDescontoMulta())
				.add(boletoDebito.getValorDescontoCorrecao())
				.add(boletoDebito.getValorDescontoJurosFinan()));

		return boletoDebito;
	}

	// Rebuilds the key around the new boleto while reusing the same installment object. All
	// amounts and discounts are copied except valorHonorario and the Acrescimo fields, which stay
	// zero.
	public static BoletoDebito of(BoletoDebito debito, Bloqueto boleto) {
		BoletoDebitoID boletoDebitoID = new BoletoDebitoID();
		boletoDebitoID.setBoleto(boleto.getBloqueto());
		boletoDebitoID.setEntidade(boleto.getEntidade());
		boletoDebitoID.setExercicioBoleto(boleto.getExercicioBloqueto());
		boletoDebitoID.setDebitoParcelaTributo(debito.getId().getDebitoParcelaTributo());

		BoletoDebito boletoDebito = new BoletoDebito();
		boletoDebito.setId(boletoDebitoID);
		boletoDebito.setValorPrincipal(debito.getValorPrincipal());
		boletoDebito.setValorJuros(debito.getValorJuros());
		boletoDebito.setValorMulta(debito.getValorMulta());
		boletoDebito.setValorCorrecao(debito.getValorCorrecao());
		boletoDebito.setValorDesconto(debito.getValorDesconto());
		boletoDebito.setValorDescontoPrincipal(debito.getValorDescontoPrincipal());
		boletoDebito.setValorDescontoJuros(debito.getValorDescontoJuros());
		boletoDebito.setValorDescontoMulta(debito.getValorDescontoMulta());
		boletoDebito.setValorDescontoCorrecao(debito.getValorDescontoCorrecao());
		boletoDebito.setValorDescontoJurosFinan(Optional.ofNullable(debito.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));

		return boletoDebito;
	}

	// Mutates and returns this, so it can serve as a reduce accumulator. The key is kept
	// unchanged. valorDesconto is not summed, so after folding only the component discounts read
	// by getValorTotalDesconto reflect the combined rows.
	public BoletoDebito add(BoletoDebito boletoDebito) {
		this.valorPrincipal = this.valorPrincipal.add(boletoDebito.getValorPrincipal());
		this.valorJuros = this.valorJuros.add(boletoDebito.getValorJuros());
		this.valorMulta = this.valorMulta.add(boletoDebito.getValorMulta());
		this.valorCorrecao = this.valorCorrecao.add(boletoDebito.getValorCorrecao());
		this.valorDescontoPrincipal = this.valorDescontoPrincipal.add(boletoDebito.getValorDescontoPrincipal());
		this.valorDescontoJuros = this.valorDescontoJuros.add(boletoDebito.getValorDescontoJuros());
		this.valorDescontoMulta = this.valorDescontoMulta.add(boletoDebito.getValorDescontoMulta());
		this.valorDescontoCorrecao = this.valorDescontoCorrecao.add(boletoDebito.getValorDescontoCorrecao());
		this.valorDescontoJurosFinan = this.valorDescontoJurosFinan.add(Optional.ofNullable(boletoDebito.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));
		this.valorPrincipalAcrescimo = this.valorPrincipalAcrescimo.add(boletoDebito.getValorPrincipalAcrescimo());
		this.valorJurosAcrescimo = this.valorJurosAcrescimo.add(boletoDebito.getValorJurosAcrescimo());
		this.valorMultaAcrescimo = this.valorMultaAcrescimo.add(boletoDebito.getValorMultaAcrescimo());
		this.valorCorrecaoAcrescimo = this.valorCorrecaoAcrescimo.add(boletoDebito.getValorCorrecaoAcrescimo());
		this.valorHonorario = this.valorHonorario.add(boletoDebito.getValorHonorario());
		return this;
	}


	// Adds the five component discounts and ignores the stored valorDesconto, so the two can
	// disagree, as they do for rows built from the installment entity.
	public BigDecimal getValorTotalDesconto() {
		return getValorDescontoPrincipal()
				.add(getValorDescontoJuros())
				.add(getValorDescontoMulta())
				.add(getValorDescontoCorrecao())
				.add(Optional.ofNullable(getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO));
	}

	// Adds the base amounts and the fee, then subtracts the component discounts. With principal
	// 100, correction 3, interest 5, fine 2, fee 10 and discounts 4, the result is 116.
	public BigDecimal getValorTotal() {
		return getValorPrincipal()
				.add(getValorCorrecao())
				.add(getValorJuros())
				.add(getValorMulta())
				.add(getValorHonorario())
				.subtract(getValorTotalDesconto());
	}

	// Built from the transient Acrescimo amounts and leaves the fee out. It is zero minus
	// discounts for any row whose Acrescimo fields were never filled.
	public BigDecimal getValorTotalComAcrescimos() {
		return getValorPrincipalAcrescimo()
				.add(getValorCorrecaoAcrescimo())
				.add(getValorJurosAcrescimo())
				.add(getValorMultaAcrescimo())
				.subtract(getValorTotalDesconto());
	}

	// Same sum as getValorTotalComAcrescimos, plus valorHonorario.
	public BigDecimal getValorTotalComAcrescimosAndHonorarios() {
		return getValorPrincipalAcrescimo()
				.add(getValorCorrecaoAcrescimo())
				.add(getValorJurosAcrescimo())
				.add(getValorMultaAcrescimo())
				.add(getValorHonorario())
				.subtract(getValorTotalDesconto());
	}

	// Carries only the installment id and the four base amounts. A round trip through of(Bloqueto,
	// BoletoEspecialDebitoDTO) therefore comes back with the discounts empty on the DTO side.
	public BoletoEspecialDebitoDTO to() {
		BoletoEspecialDebitoDTO dto = new BoletoEspecialDebitoDTO();

		dto.setIdDebitoParcelaReceita(getIdDebitoParcelaTributo());
		dto.setValorPrincipal(getValorPrincipal());
		dto.setValorJuros(getValorJuros());
		dto.setValorMulta(getValorMulta());
		dto.setValorCorrecao(getValorCorrecao());


		return dto;
	}
}
