/*
 * Thin service over the item repository: it supplies the DTO rows that
 * LoteIntegracaoContabilService expands into items and writes those items in bulk under an
 * existing batch id. findItensIntegracao reads a batch's items back in grouped form and maps each
 * group into an integration DTO carrying the requested movement type.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilAgrupadoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.repository.integracaocontabil.LoteItemIntegracaoContabilRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class LoteItemIntegracaoContabilService extends CrudService<LoteItemIntegracaoContabil, Long> {

	private final LoteItemIntegracaoContabilRepository loteItemIntegracaoContabilRepository;

	public LoteItemIntegracaoContabilService(LoteItemIntegracaoContabilRepository loteItemIntegracaoContabilRepository) {
		this.loteItemIntegracaoContabilRepository = loteItemIntegracaoContabilRepository;
	}

	/**
	 * The batch with idLote must already be persisted, which is why callers save and flush the
	 * batch first.
	 */
	public void bulkInsert(List<LoteItemIntegracaoContabil> itens, Long idLote) {
		loteItemIntegracaoContabilRepository.bulkInsert(itens, idLote);
	}

	public List<LoteItemPagamentoIntegracaoContabilDTO> findItensLotePagamento(Long entidade,
			Long exercicio,
			Long idLote) {
		return loteItemIntegracaoContabilRepository.findItensLotePagamento(entidade, exercicio, idLote);
	}

	public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoPagamento(LocalDate dataEstorno) {
		return loteItemIntegracaoContabilRepository.findItensEstornoPagamento(dataEstorno);
	}

	public List<LoteItemPagamentoIntegracaoContabilDTO> findItensRestituicao(LocalDate dataRestituicao) {
		return loteItemIntegracaoContabilRepository.findItensRestituicao(dataRestituicao);
	}

	public List<LoteItemPagamentoIntegracaoContabilDTO> findItensReabilitacaoPagamento(LocalDate dataReabilitacao) {
		return loteItemIntegracaoContabilRepository.findItensReabilitacaoPagamento(dataReabilitacao);
	}

	public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoCredito(LocalDate dataEstorno) {
		return loteItemIntegracaoContabilRepository.findItensEstornoCredito(dataEstorno);
	}

	/**
	 * Returns one DTO per grouped row of the batch, and each DTO carries the same tipoMovimento
	 * passed in.
	 */
	public List<LoteItemIntegracaoContabilDTO> findItensIntegracao(Long idLote, TipoMovimento tipoMovimento) {
		List<LoteItemIntegracaoContabilAgrupadoDTO> itensAgrupados = loteItemIntegracaoContabilRepository.findItensAgrupados(idLote);

		return itensAgrupados.stream()
				.map(itemAgrupado -> buildItemIntegracao(itemAgrupado, tipoMovimento))
				.collect(Collectors.toList());
	}

	/**
	 * Trims the description and maps the classification and legal-situation codes through
	 * fromValue, the latter from the int value of the numeric code. Description, situacaoLegal and
	 * valorDeducao must be non-null, or this throws.
	 */
	private LoteItemIntegracaoContabilDTO buildItemIntegracao(LoteItemIntegracaoContabilAgrupadoDTO itemAgrupado,
			TipoMovimento tipoMovimento) {
		LoteItemIntegracaoContabilDTO item = new LoteItemIntegracaoContabilDTO();

		item.setTributo(itemAgrupado.getTributo());
		item.setDescricaoTributo(itemAgrupado.getDescricaoTributo().trim());
		item.setClassificacao(ClassificacaoTributo.fromValue(itemAgrupado.getClassificacaoTributo()));
		item.setSituacaoLegal(SituacaoLegal.fromValue(itemAgrupado.getSituacaoLegal().intValue()));
		item.setTipoTributo(itemAgrupado.getTipoTributo());
		item.setInscrito(itemAgrupado.getInscrito());
		item.setIdUnicoPessoa(itemAgrupado.getIdUnicoPessoa());
		item.setTipoMovimento(tipoMovimento);

		item.setValorTributo(itemAgrupado.getValorTributo());

		// The deduction is copied only when positive. With a deduction of 0, both
		// tipoOperacaoDeducao and valorDeducao stay unset, while valorTributo is always copied.
		if (itemAgrupado.getValorDeducao().compareTo(BigDecimal.ZERO) > 0) {
			item.setTipoOperacaoDeducao(itemAgrupado.getTipoOperacaoDeducao());
			item.setValorDeducao(itemAgrupado.getValorDeducao());
		}

		return item;
	}
}
