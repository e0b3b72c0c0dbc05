/*
 * Copies a Bloqueto entity and some of its related records into a flat summary object, with Lombok
 * generating the accessors. The static from method reads scalar fields directly, reads nested
 * cadastro, pessoa and motivo data only when those links are present, and follows the first debit
 * link to find the parcelamento id. getVencido is computed on each call from the due date and
 * today's date, not stored.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class BoletoResumoDTO {

	private Long id;
	private Long entidade;
	private Long exercicioBoleto;
	private Long boleto;
	private TipoBloqueto tipoBoleto;
	private OrigemEmissao origemEmissao;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long idPessoa;
	private String nome;
	private String codigoBarras;
	private String codigoBarrasExterno;
	private String nossoNumero;
	private LocalDate dataEmissao;
	private LocalDate dataVencimento;
	private LocalDate dataLimitePagamento;
	/**
	 * These defaults hold only until from() runs, which replaces each of them with whatever the
	 * entity returns.
	 */
	private Boolean pago = Boolean.FALSE;
	private Boolean cancelado = Boolean.FALSE;
	private Boolean boletoGeradoBaixaAutomatica = Boolean.FALSE;
	private String linhaDigitavel;
	private String observacao;
	private Long motivoDeducaoId;
	private String motivoDeducaoDescricao;
	private String usuario;
	private Long idParcelamento;
	private Boolean registroOnline;

	public static BoletoResumoDTO from(Bloqueto bloqueto) {
		var dto = new BoletoResumoDTO();
		dto.setId(bloqueto.getId());
		dto.setEntidade(bloqueto.getEntidade());
		dto.setExercicioBoleto(bloqueto.getExercicioBloqueto());
		dto.setBoleto(bloqueto.getBloqueto());
		dto.setTipoBoleto(bloqueto.getTipoBloqueto());
		dto.setOrigemEmissao(bloqueto.getOrigemEmissao());
		dto.setBoletoGeradoBaixaAutomatica(bloqueto.getBloquetoGeradoBaixaAutomatica());

		// When the link is absent, tipoCadastro and cadastroGeral stay null rather than failing.
		if (Objects.nonNull(bloqueto.getCadastroGeral())) {
			dto.setTipoCadastro(bloqueto.getCadastroGeral().getTipoCadastro().getValue());
			dto.setCadastroGeral(bloqueto.getCadastroGeral().getCadastroGeral());
		}

		// Without a pessoa, idPessoa and nome remain null.
		if (Objects.nonNull(bloqueto.getPessoa())) {
			dto.setIdPessoa(bloqueto.getPessoa().getId());
			dto.setNome(bloqueto.getPessoa().getNome());
		}

		dto.setCodigoBarras(bloqueto.getCodigoBarras());
		dto.setCodigoBarrasExterno(bloqueto.getCodigoBarrasExterno());
		dto.setNossoNumero(bloqueto.getNossoNumero());
		dto.setDataEmissao(bloqueto.getDataEmissao());
		dto.setDataVencimento(bloqueto.getDataVencimento());
		dto.setDataLimitePagamento(bloqueto.getDataLimitePagamento());
		dto.setPago(bloqueto.getPago());
		dto.setCancelado(bloqueto.getCancelado());
		dto.setRegistroOnline(bloqueto.getRegistroOnline());
		dto.setLinhaDigitavel(bloqueto.getLinhaDigitavel());
		dto.setObservacao(bloqueto.getObservacao());
		dto.setUsuario(bloqueto.getUsuario());

		if (Objects.nonNull(bloqueto.getMotivoDeducao())) {
			dto.setMotivoDeducaoId(bloqueto.getMotivoDeducao().getId());
			dto.setMotivoDeducaoDescricao(bloqueto.getMotivoDeducao().getDescricao());
		}

		// Only the first element of the debit collection is consulted, so the result depends on
		// its iteration order. Any step returning null turns the Optional empty, leaving
		// idParcelamento null without an exception. getDebitos() itself must not be null.
		bloqueto.getDebitos()
			.stream()
			.findFirst()
			.map(BoletoDebito::getId)
			.map(BoletoDebitoID::getDebitoParcelaTributo)
			.map(DebitoParcelaTributo::getDebitoParcela)
			.map(DebitoParcela::getDebito)
			.map(Debito::getIdParcelamento)
			.ifPresent(dto::setIdParcelamento);

		return dto;
	}

	public Boolean getVencido() {
		// Without a due date the boleto is treated as overdue.
		if (Objects.isNull(dataVencimento)) {
			return Boolean.TRUE;
		}

		// The check is strict and uses the system default zone, so a boleto due on the 10th reads
		// false on the 10th and true from the 11th.
		return LocalDate.now().isAfter(dataVencimento);
	}
}
