/*
 * Flattens one item of a boleto cancellation into a Lombok data object for output. fromEntity
 * reads the boleto held inside the item's id, copies its person, dates, amount and the
 * descriptions of its type and model, fills the cadastro fields only when present, then adds the
 * item's own message and status.
 */
package br.com.ralronex.tributos.dto.cancelamentoboleto;

import br.com.ralronex.tributos.domain.CancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class CancelamentoBoletoItemDTO {

	private Long id;
	private Long entidade;
	private Long exercicioBoleto;
	private Long idBoleto;
	private Long boleto;
	private String tipoBoleto;
	private Long idPessoa;
	private String cnpjCpf;
	private String pessoa;
	private String nome;
	private LocalDate dataEmissao;
	private LocalDate dataVencimento;
	private LocalDate dataLimitePagamento;
	private Boolean pago;
	/**
	 * Starts at zero, but fromEntity always overwrites it with getValorBloqueto, so a null amount
	 * from the boleto ends up here as null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private String modeloBoleto;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private String mensagem;
	private SituacaoCancelamentoBoletoItem situacao;

	public static CancelamentoBoletoItemDTO fromEntity(final CancelamentoBoletoItem item) {
		var dto = new CancelamentoBoletoItemDTO();

		var bloqueto = item.getId().getBoleto();
		// Both id and idBoleto take the boleto's id, so the two fields always hold the same value.
		dto.setId(bloqueto.getId());
    dto.setEntidade(bloqueto.getEntidade());
    dto.setExercicioBoleto(bloqueto.getExercicioBloqueto());
		dto.setIdBoleto(bloqueto.getId());
		dto.setBoleto(bloqueto.getBloqueto());
		dto.setTipoBoleto(bloqueto.getTipoBloqueto().getDescricao());
		dto.setIdPessoa(bloqueto.getPessoa().getId());
		dto.setCnpjCpf(bloqueto.getPessoa().getCnpjCpf());
		// The person's name goes into pessoa; nome is never set by fromEntity and stays null.
		dto.setPessoa(bloqueto.getPessoa().getNome());
		dto.setDataEmissao(bloqueto.getDataEmissao());
		dto.setDataVencimento(bloqueto.getDataVencimento());
		dto.setDataLimitePagamento(bloqueto.getDataLimitePagamento());
		dto.setPago(bloqueto.getPago());
		dto.setValor(bloqueto.getValorBloqueto());
		dto.setModeloBoleto(bloqueto.getModeloBloqueto().getDescricao());

		var cadastroGeral = bloqueto.getCadastroGeral();
		// Without a cadastro geral, tipoCadastro and cadastroGeral stay null; tipo, pessoa and
		// modelo above are read without any null check.
		if (cadastroGeral != null) {
			dto.setTipoCadastro(cadastroGeral.getTipoCadastro().getValue());
			dto.setCadastroGeral(cadastroGeral.getCadastroGeral());
		}

		dto.setMensagem(item.getMensagem());
		dto.setSituacao(item.getSituacao());

		return dto;
	}

}
