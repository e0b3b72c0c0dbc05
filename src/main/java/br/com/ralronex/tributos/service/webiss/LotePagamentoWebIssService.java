/*
 * Writes off WebISS boletos as payments inside manual payment batches. A batch is built from a
 * single date and convenio and checked against daily movement before it is created. Each boleto is
 * then written off into that batch with a sequence number one above the highest already used by
 * the batch's payments or automatic write-off details.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;
import br.com.ralronex.tributos.service.PagamentoService;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class LotePagamentoWebIssService {

	private final PagamentoService pagamentoService;
	private final PagamentoLoteManualService pagamentoLoteManualService;
	private final ContextService contextService;
	private final PagamentoRepository pagamentoRepository;
	private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

	/**
	 * Only WebIssException is rewrapped, as ERRO_AO_GERAR_PAGAMENTO with the original message;
	 * other exceptions propagate unchanged.
	 */
	public void baixaDebitosEBoletos(Bloqueto bloqueto, PagamentoLote pagamentoLote, Long sequenciaArquivo) {
		try {
			baixarItem(bloqueto, pagamentoLote, sequenciaArquivo);
		} catch (WebIssException e) {
			throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_GERAR_PAGAMENTO, e.getMessage());
		}
	}

	/**
	 * The lot, movement and credit dates are all dataLote, and the exercise is its year. The
	 * daily-movement validation runs before creation, so a failing check means no batch is
	 * created.
	 */
	public PagamentoLote createLotePagamento(LocalDate dataLote, Long convenio) {
		PagamentoLoteManualDTO loteManual = new PagamentoLoteManualDTO();
		loteManual.setEntidade(contextService.getEntidadePrincipal());
		loteManual.setExercicio(Long.valueOf(dataLote.getYear()));
		loteManual.setDataLote(dataLote);
		loteManual.setDataMovimento(dataLote);
		loteManual.setDataCredito(dataLote);
		loteManual.setConvenio(convenio);
		loteManual.setObservacao("Lote gerado pela importação do arquivo de pagamentos de WEBISS");
		pagamentoLoteManualService.validaMovimentacaoDiaria(loteManual);
		return pagamentoLoteManualService.createPagamentoLote(loteManual);
	}

	private void baixarItem(Bloqueto bloqueto, PagamentoLote pagamentoLote, Long sequenciaArquivo) {
		// Set before the payment is generated so the write-off uses the boleto's own value.
		bloqueto.setUtilizaValorBloqueto(Boolean.TRUE);
		// Recomputed for each item from the stored data, so items written off one after another in
		// the same batch get increasing sequences.
		Long sequenciaLote = proximaSequenciaDoLote(pagamentoLote.getId());
		log.debug("Baixa WebISS do boleto {}: linha {} do arquivo, sequência {} no lote {}/{}", bloqueto.getId(),
				sequenciaArquivo, sequenciaLote, pagamentoLote.getId().getLote(),
				pagamentoLote.getId().getExercicio());
		pagamentoService.geraPagamentoBaixaGenerico(pagamentoLote, bloqueto, Boolean.TRUE, bloqueto.getUsuario(),
				sequenciaLote);
	}

	// Next sequence after the highest one used by payments or automatic write-off details of the batch
	private Long proximaSequenciaDoLote(PagamentoLoteId idLote) {
		// If the payments' highest sequence is 7 and the write-off details' is 9, the next
		// sequence is max(7, 9) + 1 = 10.
		return Math.max(pagamentoRepository.getUltimaSequenciaLote(idLote),
				baixaAutomaticaDetalheService.getUltimaSequenciaLote(idLote)) + 1L;
	}

}
