/*
 * Flattens a PagamentoLote into a flat, Lombok-generated bean for screens that show payment
 * batches and their accounting integration. The no-arg constructor leaves every field null. The
 * entity constructor copies the ids and dates, turns enums into descriptions and reads the linked
 * bank account. It then derives the integration flags from the batch's LoteIntegracaoContabil list
 * and builds one PagamentoLoteIntegracaoInfoDTO per entry through its from factory.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class PagamentoLoteIntegracaoDTO {
	private Long entidade;
	private Long exercicio;
	private Long lote;
	private LocalDate dataLote;
	private LocalDate dataMovimento;
	private LocalDate dataCredito;
	private String conta;
	private String tipo;
	private String situacao;
	private Long contaBancaria;
	private String descricaoContaBancaria;
	private String nomeArquivoRetorno;
	private String observacao;
	private List<PagamentoLoteIntegracaoInfoDTO> integracoesInfo;
	private Boolean podeIntegrarContabilidade;
	private Boolean integradoContabilidade;
	private Boolean contaBancariaIntegracao;
	
	public PagamentoLoteIntegracaoDTO() {
	}

	public PagamentoLoteIntegracaoDTO(final PagamentoLote pagamentoLote) {
		this.entidade = pagamentoLote.getId().getEntidade();
		this.exercicio = pagamentoLote.getId().getExercicio();
		this.lote = pagamentoLote.getId().getLote();
		this.dataLote = pagamentoLote.getDataLote();
		this.dataMovimento = pagamentoLote.getDataMovimento();
		this.dataCredito = pagamentoLote.getDataCredito();
		this.observacao = pagamentoLote.getObservacao();

		// situacao stays null when the batch has no situation.
		if(Objects.nonNull(pagamentoLote.getSituacao())){
			this.situacao = pagamentoLote.getSituacao().getDescricao();
		}

		List<LoteIntegracaoContabil> lotes = pagamentoLote.getLotesIntegracaoContabil();

		// With entries present, podeIntegrarContabilidade is true only if every entry is
		// ESTORNADO_CONTABILIDADE and the batch's own flag allows it. For example, one reversed
		// entry plus one integrated entry gives false.
		if(Objects.nonNull(lotes) && !lotes.isEmpty()) {
			this.podeIntegrarContabilidade =
					lotes.stream().allMatch(l -> SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(l.getSituacaoIntegracaoContabil()))
							&& pagamentoLote.getPodeIntegrarLotePagamento();
			// This is true only when every entry reports its payment as integrated.
			this.integradoContabilidade = lotes.stream()
					.allMatch(LoteIntegracaoContabil::getPagamentoIntegradoContabilidade);
			this.integracoesInfo =
					lotes.stream().map(PagamentoLoteIntegracaoInfoDTO::from).collect(Collectors.toList());
		}else{
			// With no entries, permission comes from the batch alone, and integracoesInfo stays
			// null rather than an empty list.
			this.podeIntegrarContabilidade = pagamentoLote.getPodeIntegrarLotePagamento();
			this.integradoContabilidade = Boolean.FALSE;
		}

		// A missing type defaults to ARQUIVO, so tipo always gets a description.
		final TipoPagamentoLote tipoPagamento =
				Optional.ofNullable(pagamentoLote.getTipo()).orElse(TipoPagamentoLote.ARQUIVO);
		this.tipo = tipoPagamento.getDescricao();

		// Without a bank account, conta, contaBancaria, descricaoContaBancaria and
		// contaBancariaIntegracao stay null.
		if(Objects.nonNull(pagamentoLote.getContaBancaria())){
			this.conta = pagamentoLote.getContaBancaria().getConta();
			this.contaBancaria = pagamentoLote.getContaBancaria().getContaBancaria();
			this.descricaoContaBancaria = pagamentoLote.getContaBancaria().getDescricao();
			this.conta = pagamentoLote.getContaBancaria().getConta();
			// A null integraArrecadacao becomes FALSE.
			this.contaBancariaIntegracao =
					Optional.ofNullable(pagamentoLote.getContaBancaria().getIntegraArrecadacao()).orElse(Boolean.FALSE);
		}
	}

}
